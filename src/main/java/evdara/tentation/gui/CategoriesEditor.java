package evdara.tentation.gui;

import evdara.tentation.data.Category;
import evdara.tentation.models.Models;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DropMode;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CategoriesEditor extends JPanel {
    private final JTree tree = new JTree();
    private final Models models;

    private final CategoryEditor editor;

    private final CategoryPopup popup = new CategoryPopup();

    public CategoriesEditor(Models models) {
        this.models = models;

        editor = new CategoryEditor(models);

        tree.setModel(models.getCategoriesModel());
        tree.setCellRenderer(new CategoryRenderer());

        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        tree.setDragEnabled(true);
        tree.setDropMode(DropMode.ON_OR_INSERT);
        tree.setTransferHandler(new MoveCategoryTransferHandler(models));
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                if (SwingUtilities.isRightMouseButton(me)) {
                    int row = tree.getRowForLocation(me.getX(), me.getY());
                    if (row != -1) {
                        tree.setSelectionRow(row);
                        popup.show(tree, me.getX(), me.getY());
                    }
                }
            }
        });

        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent tse) {
                TreePath newSel = tse.getNewLeadSelectionPath();
                if (newSel == null) {
                    editor.setVisible(false);
                } else {
                    Category cat = (Category) newSel.getLastPathComponent();
                    editor.set(cat);
                    editor.setVisible(true);

                    models.setCurrentCategory(cat);
                }
            }
        });

        editor.addListener(new CategoryEditor.NotifListener() {
            @Override
            public void contentUpdated() {
                saveSelected();
            }
        });

        models.getCategoriesModel().addTreeModelListener(new TreeModelListener() {
            @Override
            public void treeNodesChanged(TreeModelEvent e) {
            }

            @Override
            public void treeNodesInserted(TreeModelEvent e) {
            }

            @Override
            public void treeNodesRemoved(TreeModelEvent e) {
                tree.setSelectionPath(e.getTreePath());
            }

            @Override
            public void treeStructureChanged(TreeModelEvent e) {
                // expand every row after a structure change
                for(int i=0; i<tree.getRowCount(); i++) {
                    tree.expandRow(i);
                }
            }
        });

        popup.addAddActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                TreePath sel = tree.getSelectionPath();
                if (sel != null) {
                    Category parent = (Category) sel.getLastPathComponent();

                    boolean parentHasArticles = !parent.articles.isEmpty();
                    if (parentHasArticles) {
                        int choice = JOptionPane.showConfirmDialog(CategoriesEditor.this,
                                "La catégorie sélectionnée n'est pas vide ! Elle contient des articles.\n" +
                                "Ces articles seront déplacés vers la catégorie nouvellement créée.",
                                "Confirmation de déplacement d'articles",
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        if (choice != JOptionPane.OK_OPTION) {
                            return;
                        }
                    }

                    Category newCat = new Category();
                    newCat.id = models.getAvailableCategoryId();
                    newCat.menuName = "nouvelle catégorie";

                    TreePath childPath = sel.pathByAddingChild(newCat);

                    models.addCategory(childPath);

                    if (parentHasArticles) {
                        Collection<Long> movedArticles = new ArrayList<>(parent.articles);

                        models.removeAllArticlesFromCategory(parent.id);
                        models.addAllArticlesToCategory(newCat.id, movedArticles);
                    }

                    tree.expandPath(sel);
                    tree.setSelectionPath(childPath);
                }
            }
        });

        popup.addDelActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                TreePath sel = tree.getSelectionPath();
                if (sel != null) {
                    Category cat = (Category) sel.getLastPathComponent();
                    String msg = cat.articles.isEmpty() ? "Supprimer cette catégorie vide ?" :
                            String.format("Supprimer cette catégorie contenant %d articles ?", cat.articles.size());

                    int choice = JOptionPane.showConfirmDialog(CategoriesEditor.this,
                            msg,
                            "Confirmation de suppression",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

                    if (choice != JOptionPane.YES_OPTION) {
                        return;
                    }

                    models.removeCategory(sel);
                }
            }
        });

        JScrollPane spTree = new JScrollPane(tree);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(spTree, Common.LIST_WIDTH, Common.LIST_WIDTH, Common.LIST_WIDTH)
                        .addComponent(editor, 0, 0, Integer.MAX_VALUE)

        );

        layout.setVerticalGroup(
                layout.createParallelGroup()
                        .addComponent(spTree)
                        .addComponent(editor)
        );

        editor.setVisible(false);
    }

    public void saveSelected() {
        TreePath tp = tree.getSelectionPath();
        if (tp != null) {
            Category category = editor.get();
            models.updateCategory(tp, category);
        }
    }
}
