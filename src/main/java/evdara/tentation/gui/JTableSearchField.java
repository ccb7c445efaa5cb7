/*
 * Filters an article table as the user types: a row is kept only if every whitespace-separated
 * word of the field occurs, ignoring case, in its name, reference, brand, description or encoded
 * tags. Each document edit recolours the field and asks the table's row sorter to re-run its
 * filter, which is the one returned by getFilter.
 */
package evdara.tentation.gui;

import evdara.tentation.Util;
import evdara.tentation.data.Article;
import evdara.tentation.models.ArticlesModel;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Champ de recherche filtrant les articles d'une table : chaque mot tapé doit
 * se trouver dans le nom, la référence, la marque, la description ou les mots-clés.
 */
@SuppressWarnings("serial")
public class JTableSearchField extends JTextField {
  private final JTable table;
  private final Color defaultBackground = getBackground();

  private final RowFilter<ArticlesModel, Integer> filter = new RowFilter<ArticlesModel, Integer>() {
    @Override
    public boolean include(Entry<? extends ArticlesModel, ? extends Integer> entry) {
      // Assumes column 0 of the model holds the Article itself.
      final Article a = (Article) entry.getValue(0);
      final StringBuilder sb = new StringBuilder();
      // Null fields are skipped; the newline separator keeps a word from matching across two
      // adjacent fields.
      for(String s : new String[] {a.name, a.reference, a.brand, a.description, Util.encodeTags(a.tags)}) {
        if(s != null)
          sb.append(s.toLowerCase()).append('\n');
      }
      final String content = sb.toString();
      // Empty text splits to [""], and contains("") is true, so every row passes.
      for(String word : getText().toLowerCase().trim().split("\\s+")) {
        if(!content.contains(word))
          return false;
      }
      return true;
    }
  };

  public JTableSearchField(JTable table) {
    this.table = table;
    getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        searchChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        searchChanged();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        searchChanged();
      }
    });
  }

  public RowFilter<ArticlesModel, Integer> getFilter() {
    return filter;
  }

  private void searchChanged() {
    setBackground(getText().isEmpty() ? defaultBackground : Common.SEARCH_COLOR);
    // Without a row sorter, edits only recolour the field.
    if(table.getRowSorter() != null)
      table.getRowSorter().allRowsChanged();
  }
}
