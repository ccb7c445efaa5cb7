/*
 * A panel wrapping one button that shows a thumbnail of the chosen image. A click opens a new file
 * chooser with an ImagePreview accessory and a "Pas d'image" button. Approving a file or pressing
 * that button updates path, refreshes the button and then notifies each ChoiceListener in the
 * order it was added. A null path means no image.
 */
package evdara.tentation.gui;

import evdara.tentation.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * sélecteur d'images : bouton clickable qui affiche l'image en preview et, au
 * click, un sélecteur d'image.
 */
public class ImageSelector extends JPanel {

	private final JButton btn = new JButton();
	private String path;
	/**
	 * Listeners are called in the order they were added; one added twice is called twice.
	 */
	private List<ChoiceListener> listeners = new ArrayList<>();

	public ImageSelector() {
		btn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A new chooser is built on each click, so only path carries over between dialogs.
				final JFileChooser fc = new JFileChooser();

				ImagePreview preview = new ImagePreview();
				JButton noImage = new JButton("Pas d'image");
				noImage.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						setPath(null);
						fireImageChosen(null);
						// Cancelling closes the dialog with a non-approve result, so the approve
						// branch below does not notify a second time.
						fc.cancelSelection();
					}
				});
				preview.setSouthComponent(noImage);

				fc.setAccessory(preview);
				// Lets the preview receive the chooser's selection-change events.
				fc.addPropertyChangeListener(preview);

				if (path != null) {
					// JFileChooser uses the parent folder when given a file, so the dialog opens
					// where the current image lies.
					fc.setCurrentDirectory(new File(path));
				} else {
					fc.setCurrentDirectory(Util.getJarPath());
				}

				int res = fc.showOpenDialog(ImageSelector.this);
				if (res == JFileChooser.APPROVE_OPTION) {
					setPath(fc.getSelectedFile().getAbsolutePath());
					fireImageChosen(getPath());
				}
			}
		});
		setLayout(new BorderLayout());
		add(btn);
		// Starts in the no-image state, with the text "pas d'image" and no tooltip.
		setPath(null);
	}

	@Override
	public int getBaseline(int width, int height) {
		// Delegated to the button so baseline-aligned layouts line this panel up with the button's
		// text.
		return btn.getBaseline(width, height);
	}

	@Override
	public Component.BaselineResizeBehavior getBaselineResizeBehavior() {
		return btn.getBaselineResizeBehavior();
	}

	@Override
	public Dimension getMaximumSize() {
		return btn.getMaximumSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return btn.getMinimumSize();
	}

	@Override
	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		Icon icon = null;
		String text = null;
		if (path != null) {
			icon = Util.createThumbnail(path, Common.BIG_ICON_SIZE);
			// A null thumbnail is treated as an unreadable file. A path to a deleted file shows
			// "fichier manquant" with the path as tooltip.
			text = (icon == null) ? "fichier manquant" : null;
		} else {
			icon = null;
			text = "pas d'image";
		}
		btn.setIcon(icon);
		btn.setText(text);
		btn.setToolTipText(path);
	}

	public void addChoiceListener(ChoiceListener l) {
		listeners.add(l);
	}

	private void fireImageChosen(String path) {
		for (ChoiceListener l : listeners) {
			l.imageChosen(path);
		}
	}

	public static interface ChoiceListener {
		void imageChosen(String path);
	}

}
