/*
 * Article list panel: a headerless JTable over the shared ArticlesModel, filtered by a search
 * field and ordered by a TableRowSorter, beside an ArticleEditor. Selecting exactly one row loads
 * that article into the editor. Each edit in the editor is then written back at once, through
 * saveSelected, to the model row under the selection. The add button appends a blank article with
 * a fresh id and selects it, and the popup deletes the selected rows after confirmation. View and
 * model indices differ once filtering applies, so model access goes through
 * convertRowIndexToModel.
 */
package evdara.tentation.gui;

import evdara.tentation.data.Article;
import evdara.tentation.models.ArticlesModel;
import evdara.tentation.models.Models;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

@SuppressWarnings("serial")
public class ArticlesEditor extends JPanel {
  private final JButton btnAdd = new JButton("+");
  private final Models models;
  private final JTable list;
  private final ArticleEditor editor;
  private final TableRowSorter<ArticlesModel> sorter;
  private final JTableSearchField searchField;
  /**
   * Field initializers run before the constructor body, so list is still null when createPopup
   * runs. The delete action only reads list later, at click time.
   */
  private JPopupMenu popup = createPopup();

  public ArticlesEditor(final Models models) {
    editor = new ArticleEditor();
    
    this.models = models;
    list = new JTable(models.getArticlesModel());
    // No header, and the row height matches the small thumbnail the renderer draws.
    list.setTableHeader(null);
    list.setRowHeight(Common.SMALL_ICON_SIZE);
    // Registering for Object.class makes this renderer cover every column.
    list.setDefaultRenderer(Object.class, new ArticleRenderer());
    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    searchField = new JTableSearchField(list);
    
    // The sorter wraps the same model the table shows, so view rows follow model changes.
    sorter = new TableRowSorter<ArticlesModel>(models.getArticlesModel());
    // Rows are re-sorted and re-filtered whenever the model reports updates, which happens on each
    // edit.
    sorter.setSortsOnUpdates(true);
    // An UNSORTED key on column 0 keeps model order while the search filter stays active.
    sorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(0, SortOrder.UNSORTED)));
    sorter.setRowFilter(searchField.getFilter());
    searchField.setToolTipText("<html>Recherche parmi les articles<br/>Exemples :<br/><b>chapeau</b><br/><b>puzzle ravensbu</b></html>");
    list.setRowSorter(sorter);

    btnAdd.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        final Article article = new Article();
        article.id = models.getAvailableArticleId();
        models.addArticle(article);
        // on s'assure que le nouvel article est selectionné et mis en vue
        searchField.setText(""); // sans nom, il ne passerait pas le filtre de la recherche
        // The last view row is selected and scrolled into view once the filter is cleared.
        final int lastViewIndex = list.getRowCount() - 1;
        list.getSelectionModel().setSelectionInterval(lastViewIndex, lastViewIndex);
        list.scrollRectToVisible(list.getCellRect(lastViewIndex, 0, true));
      }
    });
    
    list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        // Zero or several selected rows hide the editor, because it shows exactly one article.
        final int selCount = list.getSelectedRowCount();
        if(selCount == 0)
          editor.setVisible(false);
        else if(selCount == 1) {
          // highlander (there can be only one)
          final Article article = models.getArticleAt(list.convertRowIndexToModel(list.getSelectedRow()));
          // editor.set silences its own notifications, so loading an article does not trigger
          // saveSelected.
          editor.set(article);
          editor.setVisible(true);
        }
        else if(selCount > 1) {
          editor.setVisible(false);
        }
      }
    });
    
    Common.installPopupOnTable(list, popup);
    
    editor.addListener(new ArticleEditor.NotifListener() {
      @Override
      public void contentUpdated() {
        // Fires on every keystroke; the selected model row is replaced by a fresh editor.get()
        // each time.
        saveSelected();
      }
    });

    editor.setVisible(false);
    
    final JScrollPane spList = new JScrollPane(list);

    final GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setAutoCreateGaps(true);
    // A hidden editor still keeps its space, so the list does not change size when the selection
    // changes.
    layout.setHonorsVisibility(false);
    layout.setHorizontalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
              .addGroup(layout.createSequentialGroup()
                .addComponent(btnAdd)
                .addComponent(searchField)
              )
              .addComponent(spList, Common.LIST_WIDTH, Common.LIST_WIDTH, Common.LIST_WIDTH)
            )
            .addComponent(editor, 0, 0, Integer.MAX_VALUE)
        );
    layout.setVerticalGroup(layout.createParallelGroup()
            .addGroup(layout.createSequentialGroup()
              .addGroup(layout.createParallelGroup()
                .addComponent(btnAdd)
                .addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
              )
              .addComponent(spList, 0, 1, Integer.MAX_VALUE)
            )
            .addComponent(editor, 0, 0, Integer.MAX_VALUE)
        );
  }
  
  /**
   * getSelectedRow gives the first selected view row, or -1 when nothing is selected, in which
   * case nothing is saved. Edits only arrive with one row selected, since the editor is hidden
   * otherwise.
   */
  private void saveSelected() {
    final int sel = list.getSelectedRow();
    if(sel != -1) {
      final int modelIndex = list.convertRowIndexToModel(sel);
      final Article article = editor.get();
      models.updateArticle(modelIndex, article);
    }
  }
  
  private JPopupMenu createPopup() {
    final JPopupMenu menu = new JPopupMenu();
    
    final JMenuItem delete = new JMenuItem("Supprimer");
    delete.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // getSelectedRows returns view indices in ascending order.
        int[] sels = list.getSelectedRows(); // sélection en vue, peut donc être mélangée
        final int nbSels = sels.length;
        if(nbSels > 0) {
          final String msg = nbSels == 1 ? 
                  "Supprimer cet élément ?" : 
                  String.format("Supprimer ces %d éléments ?", nbSels);
          final int choice = JOptionPane.showConfirmDialog(ArticlesEditor.this, msg, "Suppression d'articles", JOptionPane.YES_NO_OPTION);
          if(choice != JOptionPane.YES_OPTION)
            return;

          // tri du plus petit au plus grand, que l'on essoufle de la fin
          for(int i = nbSels - 1 ; i >= 0 ; i--) {
            // Each index is converted after the earlier removals. Example: with view rows 2 and 5
            // selected, row 5 goes first and row 2 is still view row 2. Removing row 2 first would
            // shift the other row to view row 4.
            models.removeArticle(list.convertRowIndexToModel(sels[i]));
          }
          
          // Selects the row just above the first deleted one. Deleting view rows 3 and 4 selects
          // row 2; deleting from row 0 leaves nothing selected.
          final int newSel = sels[0] - 1;
          if(newSel >= 0)
            list.getSelectionModel().setSelectionInterval(newSel, newSel);
        }
      }
    });
    menu.add(delete);
    
    return menu;
  }
    
}
