/*
 * A fixed-size preview panel for a JFileChooser. It is registered as a property listener on the
 * chooser, reacts only to single and multiple file-selection events, and shows a thumbnail of the
 * chosen file sized to the panel. It clears the picture when the selection becomes empty and
 * ignores every other property.
 */
package evdara.tentation.gui;

import evdara.tentation.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ImagePreview extends JPanel implements PropertyChangeListener {

	/**
	 * Returned as the minimum, preferred and maximum size, so the chooser layout cannot stretch or
	 * shrink the panel.
	 */
	private static final Dimension PREFERRED = new Dimension(230, 180);

	private final JLabel lbl = new JLabel();

	public ImagePreview() {
		setLayout(new BorderLayout());
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		add(lbl, BorderLayout.CENTER);
	}

	public void setSouthComponent(JComponent c) {
		add(c, BorderLayout.SOUTH);
	}

	@Override
	public Dimension getMaximumSize() {
		return PREFERRED;
	}

	@Override
	public Dimension getMinimumSize() {
		return PREFERRED;
	}

	@Override
	public Dimension getPreferredSize() {
		return PREFERRED;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String propertyName = e.getPropertyName();
		File selectedFile = null;

		// For a multiple selection, the last file is previewed. An empty array removes the
		// picture.
		if (propertyName.equals(JFileChooser.SELECTED_FILES_CHANGED_PROPERTY)) {
			File[] allSelections = (File[]) e.getNewValue();
			if (allSelections == null || allSelections.length == 0) {
				// nothing is selected
				lbl.setIcon(null);
				return;
			}

			// if some images are selected, use the last one
			selectedFile = allSelections[allSelections.length - 1];
		}

		// A null file means the selection was cleared.
		if (propertyName.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
			File f = (File) e.getNewValue();
			if (f == null) {
				lbl.setIcon(null);
				return;
			}
			selectedFile = f;
		}

		// Other chooser properties, such as a directory change, leave the current picture in
		// place.
		if (selectedFile == null) {
			return;
		}

		// The bounds are the whole panel, including the area taken by any south component.
		lbl.setIcon(Util.createThumbnail(selectedFile.getPath(), getWidth(), getHeight()));
	}

}
