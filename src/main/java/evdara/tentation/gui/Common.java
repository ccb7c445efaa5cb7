/*
 * Shared Swing helpers for the gui package: fixed sizes and colors, a word-wrapping text area, an
 * HTML tooltip built from an Article, right-click popup setup for tables and lists, classpath icon
 * loading and Tab-based focus traversal. All members are static and keep no state between calls.
 */
package evdara.tentation.gui;

import evdara.tentation.Util;
import evdara.tentation.data.Article;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

class Common {

	/**
	 * Private so the class is used only through its static members.
	 */
	private Common() {

	}

	public static final int SMALL_ICON_SIZE = 50;
	public static final int MEDIUM_ICON_SIZE = 100;
	public static final int BIG_ICON_SIZE = 200;

	public static final Dimension MIN_TEXTAREA = new Dimension(0, 70);
	public static final Color SEARCH_COLOR = new Color(0xA2A2F1);

	public static final int LIST_WIDTH = 300;

	public static JTextArea createJTextArea() {
		JTextArea ret = new JTextArea();
		ret.setLineWrap(true);
		ret.setWrapStyleWord(true);
		// Without this, a JTextArea takes Tab as typed text, so the user could not tab out of it.
		enableTabFocus(ret);
		return ret;
	}

	/**
	 * Adds one "label : <b>value</b>" entry per field that has text, joins them with <br/> inside
	 * html tags, and returns null when no entry was added.
	 */
	public static String createArticleTooltip(Article a) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		List<String> content = new ArrayList<>();
		addTooltipInfo(content, "nom", a.name);
		addTooltipInfo(content, "référence", a.reference);
		addTooltipInfo(content, "marque", a.brand);
		addTooltipInfo(content, "échelle", a.scale);
		addTooltipInfo(content, "age", Util.encodeAges(a.ageMin, a.ageMax));
		addTooltipInfo(content, "taille costume", Util.encodeCostumeSizes(a.costumeSizes));
		addTooltipInfo(content, "description", a.description);
		addTooltipInfo(content, "prix", Util.encodePrice(a.price));
		addTooltipInfo(content, "mots-clés", Util.encodeTags(a.tags));
		Util.join(content, "<br/>", sb);
		sb.append("</html>");
		String res = sb.toString();
		// True only when nothing was appended between the tags, so a tooltip with no fields is
		// replaced by null instead of an empty HTML string.
		if (res.equals("<html></html>")) {
			return null;
		}
		return res;
	}

	/**
	 * Null and empty values are skipped so no bare label appears.
	 */
	private static void addTooltipInfo(List<String> accu, String label, String value) {
		if (value != null && !value.isEmpty()) {
			accu.add(label + " : <b>" + value + "</b>");
		}
	}

	/**
	 * A right click on a row shows the popup; if that row is outside the current selection, the
	 * selection becomes that row alone. For example, with rows 2, 3 and 5 selected, a right click
	 * on 3 keeps all three, while a click on 4 selects only 4. A click below the last row gives -1
	 * and shows nothing.
	 */
	public static void installPopupOnTable(final JTable table, final JPopupMenu popup) {
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				boolean isRight = SwingUtilities.isRightMouseButton(e);
				if (isRight) {
					int row = table.rowAtPoint(e.getPoint());
					if (row == -1) {
						return;
					}
					// Copied into a set so the contains check below is a lookup.
					Set<Integer> selected = new HashSet<>(Util.listFromArray(table.getSelectedRows()));
					if (!selected.contains(row)) {
						table.getSelectionModel().setSelectionInterval(row, row);
					}

					popup.show(table, e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Same selection rule as installPopupOnTable, but locationToIndex returns the nearest cell, so
	 * a click below the last item targets that item, and -1 comes only from an empty list.
	 */
	public static void installPopupOnList(final JList list, final JPopupMenu popup) {
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				boolean isRight = SwingUtilities.isRightMouseButton(e);
				if (isRight) {
					int row = list.locationToIndex(e.getPoint());
					if (row == -1) {
						return;
					}
					Set<Integer> selected = new HashSet<>(Util.listFromArray(list.getSelectedIndices()));
					if (!selected.contains(row)) {
						list.getSelectionModel().setSelectionInterval(row, row);
					}

					popup.show(list, e.getX(), e.getY());
				}
			}
		});
	}

	public static Icon getIcon(String name) {
		// The name is resolved as a file inside the icons folder on the classpath.
		return new ImageIcon(Common.class.getResource("/evdara/tentation/icons/" + name));
	}

	/**
	 * Replaces both traversal key sets with Tab alone and Shift+Tab alone, dropping the other
	 * default keys.
	 */
	public static void enableTabFocus(Component c) {
		c.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				Collections.singleton(KeyStroke.getKeyStroke("pressed TAB")));
		c.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				Collections.singleton(KeyStroke.getKeyStroke("shift pressed TAB")));
	}
}
