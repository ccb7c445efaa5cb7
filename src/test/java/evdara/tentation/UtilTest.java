/*
 * Tests the text conversions in Util: age ranges and prices read back to the same text, and
 * unreadable ages and prices give no value. Unknown costume-size words are dropped, and thumbnails
 * fit their box and are null without a readable picture.
 */
package evdara.tentation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import evdara.tentation.data.Age;
import evdara.tentation.data.AgeUnit;
import evdara.tentation.data.CostumeSize;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void agesFollowTheTooltipFormats() {
    // Each format must come back unchanged after decoding and encoding.
    for(String text : new String[] {"12+", "6m+", "8-12", "6m-2"}) {
      final Age[] ages = Util.decodeAges(text);
      assertEquals(text, Util.encodeAges(ages[0], ages[1]));
    }
    final Age[] ages = Util.decodeAges("6m-2");
    assertEquals(6, ages[0].value);
    assertEquals(AgeUnit.MONTH, ages[0].unit);
    assertEquals(2, ages[1].value);
    assertEquals(AgeUnit.YEAR, ages[1].unit);
    assertNull(Util.decodeAges("12+")[1]);
    assertEquals("", Util.encodeAges(null, null));
  }

  @Test
  public void unreadableAgesGiveNoAge() {
    // Covers empty text, a word, a missing maximum, text after "+", and eleven digits, which is
    // past the nine-digit cap of the pattern.
    for(String text : new String[] {"", "douze", "8-", "12+3", "99999999999+"})
      assertArrayEquals(text, new Age[2], Util.decodeAges(text));
  }

  @Test
  public void pricesAreEuroCents() {
    assertEquals(Integer.valueOf(325), Util.decodePrice("3.25"));
    assertEquals(Integer.valueOf(3900), Util.decodePrice("39"));
    assertEquals(Integer.valueOf(5950), Util.decodePrice("59,5"));
    assertEquals("3.25", Util.encodePrice(325));
    assertEquals("39", Util.encodePrice(3900));
    assertEquals("59.5", Util.encodePrice(5950));
    assertEquals("", Util.encodePrice(null));
  }

  @Test
  public void unreadablePricesGiveNoPrice() {
    assertNull(Util.decodePrice(""));
    assertNull(Util.decodePrice("douze"));
    // Three decimals do not make a whole number of cents.
    assertNull(Util.decodePrice("3.255"));
  }

  @Test
  public void costumeSizesLeaveUnknownWordsOut() {
    // Spaces are trimmed, the blank piece and the unknown word "géant" are dropped, and the order
    // of the text is kept.
    assertEquals(Arrays.asList(CostumeSize.A0, CostumeSize.A10, CostumeSize.XS), Util.decodeCostumeSizes(" A0,A10 , géant,, XS"));
    assertEquals("A0, XS", Util.encodeCostumeSizes(Arrays.asList(CostumeSize.A0, CostumeSize.XS)));
    assertTrue(Util.decodeCostumeSizes("").isEmpty());
  }

  @Test
  public void thumbnailFitsTheSizeAndIsMissingWithoutImage() throws Exception {
    final File picture = tmp.newFile("grande.png");
    // A 400x200 picture fitted into 100 gives 100x50.
    ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
    final Icon icon = Util.createThumbnail(picture.getPath(), 100);
    assertEquals(100, icon.getIconWidth());
    assertEquals(50, icon.getIconHeight());
    // A missing file and a file that is not a picture both give null.
    assertNull(Util.createThumbnail(new File(tmp.getRoot(), "absente.png").getPath(), 100));
    assertNull(Util.createThumbnail(tmp.newFile("notes.txt").getPath(), 100));
  }
}
