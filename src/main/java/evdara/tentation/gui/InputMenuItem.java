/*
 * A menu item holding a label and a text field. While the item is armed, keyboard focus moves into
 * the field so typing goes there, and focus is released when it is disarmed. Enter fires the
 * item's action and hides the outermost popup of the menu chain, and callers read the typed text
 * through getInputText.
 */
package evdara.tentation.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * un item de menu qui contient un champ pour entrer du texte
 */
public class InputMenuItem extends JMenuItem {

	private final JTextField textField = new JTextField();
	private final JLabel label = new JLabel();

	public InputMenuItem() {
		this("");
	}

	public InputMenuItem(String text) {
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		setInputLabel(text);
		add(label);
		add(Box.createHorizontalStrut(5));
		add(textField);

		addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Armed means highlighted by the mouse or the keyboard. The label turns white for
				// contrast, and when unarmed the global focus owner is cleared so the field stops
				// taking keys.
				boolean isHighlighted = isArmed();
				if (isHighlighted) {
					label.setForeground(Color.WHITE);
					textField.requestFocusInWindow();
				} else {
					label.setForeground(Color.BLACK);
					KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
				}
			}
		});

		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// The action command is the label text, not the input, so listeners must call
					// getInputText.
					fireActionPerformed(new ActionEvent(InputMenuItem.this, ActionEvent.ACTION_PERFORMED, label.getText()));
					// on ferme le popup
					findTopJPopupMenu(InputMenuItem.this).setVisible(false);
				}
				// The field would otherwise consume Left as caret movement. Passing it to the item
				// keeps its menu key handling.
				if (e.getKeyCode() == KeyEvent.VK_LEFT) {
					// on transmet la touche gauche à l'item de menu
					processKeyEvent(e);
				}
			}
		});
	}

	public void setInputLabel(String text) {
		this.label.setText(text);
	}

	public String getInputText() {
		return textField.getText();
	}

	@Override
	public Dimension getPreferredSize() {
		// The width is the label plus 100 pixels for the field, and the height follows the field
		// alone.
		int w = label.getPreferredSize().width + 100;
		int h = textField.getPreferredSize().height;
		return new Dimension(w, h);
	}

	/**
	 * The item's parent must be a JPopupMenu. While a popup's invoker is a JMenu, this climbs to
	 * that menu's parent popup, so for an item in submenu B of menu A shown in popup P it returns
	 * P.
	 */
	private static JPopupMenu findTopJPopupMenu(JMenuItem item) {
		JPopupMenu currentPopup = (JPopupMenu) item.getParent();
		Component currentMenu = currentPopup.getInvoker();
		while (currentMenu instanceof JMenu) {
			currentPopup = (JPopupMenu) currentMenu.getParent();
			currentMenu = currentPopup.getInvoker();
		}
		return currentPopup;
	}
}
