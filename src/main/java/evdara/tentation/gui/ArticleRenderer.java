/*
 * Draws an Article table cell as its name, or "sans nom" when the name is null or empty, with a
 * small thumbnail and a tooltip.
 */
package evdara.tentation.gui;

import evdara.tentation.Util;
import evdara.tentation.data.Article;

import javax.swing.Icon;
import javax.swing.table.DefaultTableCellRenderer;

public class ArticleRenderer extends DefaultTableCellRenderer {
  
  @Override
  protected void setValue(Object value) {
    // The cell value must be an Article.
    final Article article = (Article) value;
    final boolean empty = article.name == null || article.name.isEmpty();
    final String text = empty ? "sans nom" : article.name;
    setText(text);
    setToolTipText(Common.createArticleTooltip(article));
    
    final Icon icon = article.pictureFile == null ? null : Util.createThumbnail(article.pictureFile, Common.SMALL_ICON_SIZE);
    setIcon(icon);
  }
  
}
