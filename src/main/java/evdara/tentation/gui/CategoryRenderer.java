package evdara.tentation.gui;

import evdara.tentation.data.Category;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class CategoryRenderer implements TreeCellRenderer {

    private DefaultTreeCellRenderer backend;

    public CategoryRenderer() {
        this.backend = new DefaultTreeCellRenderer();
    }

    @Override
    public Component getTreeCellRendererComponent(JTree jtree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Category c = (Category) value;
        Component res = backend.getTreeCellRendererComponent(jtree, value, selected, expanded, leaf, row, hasFocus);
        backend.setText(c.menuName);
        return res;
    }
}
