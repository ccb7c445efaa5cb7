/*
 * Draws an article id in a JList as the article's name with a medium thumbnail above it. The
 * article is looked up through Models on each paint. An id with no article gets a placeholder
 * named "manquant", so the cell still draws instead of failing.
 */
package evdara.tentation.gui;

import evdara.tentation.Util;
import evdara.tentation.data.Article;
import evdara.tentation.models.Models;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class ArticleJListRenderer extends DefaultListCellRenderer {
  private final Models models;

  public ArticleJListRenderer(Models models) {
    this.models = models;
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object value,
          int index, boolean isSelected, boolean cellHasFocus) {
    final Component ret = super.getListCellRendererComponent(list, value, index,
            isSelected, cellHasFocus);

    
    // The list's values must be Long ids; any other type makes this cast throw.
    final long articleId = (Long) value;
    Article article = models.getArticleById(articleId);
    if(article == null) {
      article = new Article();
      article.id = articleId;
      article.name = "manquant";
    }
    
    // A null or empty name is shown as "sans nom".
    final boolean empty = article.name == null || article.name.isEmpty();
    final String text = empty ? "sans nom" : article.name;
    setText(text);
    setToolTipText(Common.createArticleTooltip(article));

    // A thumbnail is built only when a picture file is set, and it is rebuilt on every paint.
    final Icon icon = article.pictureFile == null ? null : Util.createThumbnail(article.pictureFile, Common.MEDIUM_ICON_SIZE);
    setIcon(icon);
    // Text is centred under the icon.
    setHorizontalTextPosition(SwingConstants.CENTER);
    setVerticalTextPosition(SwingConstants.BOTTOM);

    return ret;
  }
}
