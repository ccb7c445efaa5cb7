package evdara.tentation.gui;

import evdara.tentation.Util;
import evdara.tentation.data.Article;
import evdara.tentation.data.Category;
import evdara.tentation.models.ArticlesModel;
import evdara.tentation.models.Models;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DropMode;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableRowSorter;

public class CategoryEditor extends JPanel {

    public interface NotifListener {
        void contentUpdated();
    }

    private final Models models;

    private final JLabel lblMenuName = new JLabel("Nom du menu :");
    private final JTextField valMenuName = new JTextField();
    private final JLabel lblTitle = new JLabel("Titre :");
    private final JTextFieldWithDefault valTitle = new JTextFieldWithDefault();
    private final JLabel lblDesc = new JLabel("Description :");
    private final JTextArea valDesc = Common.createJTextArea();
    private final JLabel lblBanner = new JLabel("Bannière :");
    private final ImageSelector selBanner;

    private long currentCategoryId = -1;

    private final JTable tblAvailableArticles;
    private final JTableSearchField sfSearchField;

    private final TableRowSorter<ArticlesModel> sorter;

    private final JList lstArticles = new JList();

    private final JScrollPane spTblAvailableArticles;
    private final JScrollPane spLstArticles;

    private final List<NotifListener> listeners = new ArrayList<>();

    private boolean isReseting = false;

    private Set<Long> currentFilterIds = Collections.emptySet();
    // hides the articles already in the current category
    private final RowFilter<ArticlesModel, Integer> availableFilter =
            new RowFilter<ArticlesModel, Integer>() {
                @Override
                public boolean include(Entry<? extends ArticlesModel, ? extends Integer> entry) {
                    Article a = (Article) entry.getValue(0);
                    return !currentFilterIds.contains(a.id);
                }
            };

    public CategoryEditor(final Models models) {
        this.models = models;

        selBanner = new ImageSelector();

        DocumentListener docListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                fireContentUpdated();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                fireContentUpdated();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                fireContentUpdated();
            }
        };

        valMenuName.getDocument().addDocumentListener(docListener);
        valTitle.getDocument().addDocumentListener(docListener);
        valDesc.getDocument().addDocumentListener(docListener);

        selBanner.addChoiceListener(new ImageSelector.ChoiceListener() {
            @Override
            public void imageChosen(String path) {
                fireContentUpdated();
            }
        });

        valMenuName.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent de) {
                valTitle.setDefaultText(valMenuName.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent de) {
                valTitle.setDefaultText(valMenuName.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent de) {
                valTitle.setDefaultText(valMenuName.getText());
            }
        });

        tblAvailableArticles = new JTable(models.getArticlesModel());
        tblAvailableArticles.setTableHeader(null);
        tblAvailableArticles.setRowHeight(Common.SMALL_ICON_SIZE);
        tblAvailableArticles.setDefaultRenderer(Object.class, new ArticleRenderer());
        tblAvailableArticles.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        Common.installPopupOnTable(tblAvailableArticles, createTablePopup());

        sfSearchField = new JTableSearchField(tblAvailableArticles);

        sorter = new TableRowSorter<>(models.getArticlesModel());
        sorter.setSortsOnUpdates(true);
        sorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(0, SortOrder.UNSORTED)));
        sorter.setRowFilter(RowFilter.andFilter(Arrays.asList(sfSearchField.getFilter(), availableFilter)));
        sfSearchField.setToolTipText("<html>Recherche parmi les articles<br/>Exemples :<br/><b>chapeau</b><br/><b>puzzle ravensbu</b></html>");
        tblAvailableArticles.setRowSorter(sorter);

        lstArticles.setModel(models.getCurrentCategoryArticlesModel());
        lstArticles.setCellRenderer(new ArticleJListRenderer(models));
        lstArticles.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        lstArticles.setVisibleRowCount(0);
        lstArticles.setDragEnabled(true);
        lstArticles.setDropMode(DropMode.INSERT);
        lstArticles.setTransferHandler(new MoveArticleTransferHandler(models));
        Common.installPopupOnList(lstArticles, createListPopup());

        lstArticles.getModel().addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                updateFilter();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                updateFilter();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                updateFilter();
            }
        });

        JScrollPane spDesc = new JScrollPane(valDesc);
        spDesc.setMinimumSize(Common.MIN_TEXTAREA);

        spTblAvailableArticles = new JScrollPane(tblAvailableArticles);
        spLstArticles = new JScrollPane(lstArticles);

        tblAvailableArticles.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                boolean doubleClick = SwingUtilities.isLeftMouseButton(e) && e.getClickCount() >= 2;
                if (doubleClick) {
                    int viewIndex = tblAvailableArticles.rowAtPoint(e.getPoint());
                    if (viewIndex == -1) {
                        return;
                    }

                    int modelIndex = tblAvailableArticles.convertRowIndexToModel(viewIndex);

                    Article art = models.getArticleAt(modelIndex);
                    models.addArticleToCategory(currentCategoryId, art.id);
                    scrollListToEnd();
                }
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        layout.setAutoCreateGaps(true);
        layout.setHonorsVisibility(false);

        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(lblMenuName)
                                .addComponent(valMenuName))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(lblTitle)
                                .addComponent(valTitle))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(lblDesc)
                                .addComponent(spDesc))
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(lblBanner)
                                .addComponent(selBanner))
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(sfSearchField)
                                        .addComponent(spTblAvailableArticles, Common.LIST_WIDTH, Common.LIST_WIDTH, Common.LIST_WIDTH))
                                .addComponent(spLstArticles))
        );

        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblMenuName)
                                .addComponent(valMenuName))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblTitle)
                                .addComponent(valTitle))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblDesc)
                                .addComponent(spDesc))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(lblBanner)
                                .addComponent(selBanner))
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(sfSearchField)
                                        .addComponent(spTblAvailableArticles))
                                .addComponent(spLstArticles))
        );

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{lblMenuName, lblTitle, lblDesc, lblBanner});
    }

    public void set(Category c) {
        isReseting = true;
        currentCategoryId = c.id;

        valMenuName.setText(c.menuName);

        if (Util.areEqual(c.menuName, c.titleName)) {
            valTitle.setText(null);
        } else {
            valTitle.setText(c.titleName);
        }

        valDesc.setText(c.description);

        selBanner.setPath(c.bannerImg);

        boolean isLeaf = c.subCategories.isEmpty();
        boolean isRoot = c == models.getCategoryRoot();

        setArticlesVisible(isLeaf && !isRoot);

        isReseting = false;
    }

    public Category get() {
        Category c = new Category();
        c.id = currentCategoryId;
        c.menuName = valMenuName.getText();
        c.titleName = valTitle.getText();
        c.description = valDesc.getText();
        c.bannerImg = selBanner.getPath();
        return c;
    }

    private void setArticlesVisible(boolean v) {
        sfSearchField.setVisible(v);
        spLstArticles.setVisible(v);
        spTblAvailableArticles.setVisible(v);
    }

    public void addListener(NotifListener l) {
        listeners.add(l);
    }

    private void fireContentUpdated() {
        if (!isReseting) {
            for (NotifListener l : listeners) {
                l.contentUpdated();
            }
        }
    }

    private void updateFilter() {
        currentFilterIds = new HashSet<>(models.getArticlesIdsForCategory(currentCategoryId));
        sorter.sort();
    }


    private JPopupMenu createListPopup() {
        JPopupMenu ret = new JPopupMenu();
        JMenuItem delItem = new JMenuItem("Enlever de cette catégorie");
        delItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int[] sels = lstArticles.getSelectedIndices();
                List<Long> articleIds = new ArrayList<>();
                for(int index: sels) {
                    articleIds.add(models.getCurrentCategoryArticlesModel().getElementAt(index));
                }

                for(long id: articleIds) {
                    models.removeArticleFromCategory(currentCategoryId, id);
                }
            }
        });

        ret.add(delItem);
        return ret;
    }

    private JPopupMenu createTablePopup() {
        JPopupMenu ret = new JPopupMenu();
        JMenuItem addItem = new JMenuItem("Ajouter à cette catégorie");
        addItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int[] sels = tblAvailableArticles.getSelectedRows();
                int[] modelSels = new int[sels.length];
                for(int i=0; i<sels.length; i++) {
                    modelSels[i] = tblAvailableArticles.convertRowIndexToModel(sels[i]);
                }

                if (sels.length > 0) {
                    for(int index: modelSels) {
                        Article art = models.getArticleAt(index);
                        models.addArticleToCategory(currentCategoryId, art.id);
                    }

                    scrollListToEnd();
                }
            }
        });

        ret.add(addItem);
        return ret;
    }

    private void scrollListToEnd() {
        int lastIndex = lstArticles.getModel().getSize() - 1;
        if (lastIndex >= 0) {
            lstArticles.scrollRectToVisible(lstArticles.getCellBounds(lastIndex, lastIndex));
        }
    }
}
