package evdara.tentation.gui;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CategoryPopup extends JPopupMenu {
    private final JMenuItem addMenu = new JMenuItem("Ajouter une catégorie");
    private final JMenuItem delMenu = new JMenuItem("Supprimer cette catégorie");

    public CategoryPopup() {
        add(addMenu);
        add(delMenu);
    }

    public void addAddActionListener(ActionListener l) {
        addMenu.addActionListener(l);
    }

    public void addDelActionListener(ActionListener l) {
        delMenu.addActionListener(l);
    }
}
