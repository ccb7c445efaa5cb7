/*
 * Checks that the toolbar icons load in both sizes, and that an empty title field returns its
 * default text.
 */
package evdara.tentation.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonTest {

  @Test
  public void toolbarIconsAreThere() {
    for(String name : new String[] {"document-save", "insert-image", "system-run"}) {
      // The prefix in the icon name gives its size: "22-" icons are 22 pixels wide and "32-" icons
      // are 32 pixels high.
      assertEquals(22, Common.getIcon("22-" + name + ".png").getIconWidth());
      assertEquals(32, Common.getIcon("32-" + name + ".png").getIconHeight());
    }
  }

  @Test
  public void emptyTitleFallsBackToTheMenuName() {
    final JTextFieldWithDefault title = new JTextFieldWithDefault();
    title.setDefaultText("Costumes");
    // While the field is empty, getText returns the default text. Typed text then takes its place.
    assertEquals("Costumes", title.getText());
    title.setText("Tous nos costumes");
    assertEquals("Tous nos costumes", title.getText());
  }
}
