/*
 * Holds the shared helpers for saving and reading the store as JSON with Gson, for switching
 * picture paths between absolute and relative to a directory, for turning ages, prices, costume
 * sizes and tags into field text and back, and for scaling pictures into thumbnails. A save must
 * follow a set order: makePathsRelative, then serialize, then makePathsAbsolute, because the path
 * conversion rewrites the store in place. Readers and decoders return null or empty values for
 * unreadable input instead of throwing. The one exception is a null text, which they do not
 * accept.
 */
package evdara.tentation;

import evdara.tentation.data.Age;
import evdara.tentation.data.AgeUnit;
import evdara.tentation.data.Article;
import evdara.tentation.data.Category;
import evdara.tentation.data.CostumeSize;
import evdara.tentation.data.Store;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * In AGES_PATTERN, groups 1 and 2 hold the minimum and its optional "m", and groups 3 and 4 hold
 * the maximum and its "m". Group 3 stays null in the "+" form. Each number is capped at nine
 * digits, so 999999999 is the largest value and Integer.parseInt can never overflow.
 */
public class Util {
  // 12+, 6m+, 8-12, 6m-2 : "m" pour les mois, pas de lettre pour les années
  private static final Pattern AGES_PATTERN = Pattern.compile("(\\d{1,9})(m?)(?:\\+|-(\\d{1,9})(m?))");

  /**
   * Only static members, so the class is never instantiated.
   */
  private Util() {
  }

  /** Le répertoire du jar (ou, hors jar, le parent du répertoire des classes). */
  public static File getJarPath() {
    try {
      // The code-source location is read as a URI before building the File, so escaped characters
      // such as spaces in the folder name come back decoded. Its parent is the folder that holds
      // the jar or the classes folder.
      return new File(Util.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
    }
    catch(URISyntaxException e) {
      // Wrapped in an unchecked exception so that callers need not declare URISyntaxException.
      throw new IllegalStateException(e);
    }
  }

  /**
   * The whole JSON text is built in memory first. Any write or final flush failure, such as a full
   * disk, leaves as an IOException, so the caller knows the save did not happen.
   */
  public static void serialize(Store store, String path) throws IOException {
    try(Writer writer = Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8)) {
      writer.write(new Gson().toJson(store)); // une erreur d'écriture reste une IOException
    }
  }

  /** @return null si le fichier ne peut être lu */
  public static Store deserialize(String path) {
    // A missing or unreadable file and malformed or truncated JSON all give null, so the caller
    // must check the result.
    try(Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
      return new Gson().fromJson(reader, Store.class);
    }
    catch(IOException | JsonParseException e) {
      return null;
    }
  }

  /**
   * Rewrites the store in place, so the caller must call makePathsAbsolute after writing to get
   * working paths back.
   */
  public static void makePathsRelative(Store store, String dir) {
    convertPaths(store, Paths.get(dir), true);
  }

  public static void makePathsAbsolute(Store store, String dir) {
    convertPaths(store, Paths.get(dir), false);
  }

  /**
   * store.articles is read without a null check, while a store with no categoriesTree is accepted.
   */
  private static void convertPaths(Store store, Path dir, boolean relative) {
    for(Article a : store.articles)
      a.pictureFile = convertPath(a.pictureFile, dir, relative);
    if(store.categoriesTree != null)
      convertPaths(store.categoriesTree, dir, relative);
  }

  /**
   * Depth-first over the tree, root included. subCategories must not be null at any level.
   */
  private static void convertPaths(Category c, Path dir, boolean relative) {
    c.bannerImg = convertPath(c.bannerImg, dir, relative);
    for(Category sub : c.subCategories)
      convertPaths(sub, dir, relative);
  }

  /**
   * A null path stays null, so missing pictures or banners survive both directions.
   */
  private static String convertPath(String path, Path dir, boolean relative) {
    if(path == null)
      return null;
    if(relative) {
      // Both sides are made absolute against the working directory before relativize. For example,
      // dir /t/jar and picture /t/chapeau.png give "../chapeau.png".
      final Path absoluteDir = dir.toAbsolutePath();
      final Path absolutePath = Paths.get(path).toAbsolutePath();
      // d'un disque à l'autre (Windows), relativize échouerait : le chemin reste absolu
      return absoluteDir.getRoot().equals(absolutePath.getRoot()) ? absoluteDir.relativize(absolutePath).toString() : path;
    }
    // resolve keeps an already absolute path unchanged and appends a relative one to dir.
    // normalize then folds "..", so /t/jar with "../chapeau.png" gives /t/chapeau.png.
    return dir.resolve(path).normalize().toString();
  }

  /**
   * Without a minimum the text is empty, whatever the maximum. For example, 12 years with no
   * maximum gives "12+", and 6 months to 2 years gives "6m-2".
   */
  public static String encodeAges(Age min, Age max) {
    if(min == null)
      return "";
    return encodeAge(min) + (max == null ? "+" : "-" + encodeAge(max));
  }

  private static String encodeAge(Age age) {
    return age.value + (age.unit == AgeUnit.MONTH ? "m" : "");
  }

  /** @return {min, max}, {null, null} si le texte n'est pas lisible */
  public static Age[] decodeAges(String text) {
    final Age[] ret = new Age[2];
    final Matcher m = AGES_PATTERN.matcher(text.replace(" ", ""));
    if(m.matches()) {
      ret[0] = decodeAge(m.group(1), m.group(2));
      if(m.group(3) != null)
        ret[1] = decodeAge(m.group(3), m.group(4));
    }
    return ret;
  }

  private static Age decodeAge(String value, String unit) {
    final Age age = new Age();
    age.value = Integer.parseInt(value);
    // Only the pattern's "m" or nothing can reach here, so empty means years.
    age.unit = unit.isEmpty() ? AgeUnit.YEAR : AgeUnit.MONTH;
    return age;
  }

  public static String encodeCostumeSizes(List<CostumeSize> sizes) {
    final List<String> names = new ArrayList<>();
    for(CostumeSize size : sizes)
      names.add(size.name());
    return join(names, ", ");
  }

  /** Les mots inconnus sont ignorés. */
  public static List<CostumeSize> decodeCostumeSizes(String text) {
    final List<CostumeSize> ret = new ArrayList<>();
    for(String word : decodeTags(text)) {
      for(CostumeSize size : CostumeSize.values()) {
        if(size.name().equals(word))
          ret.add(size);
      }
    }
    return ret;
  }

  /** @param price en centimes d'euros */
  public static String encodePrice(Integer price) {
    if(price == null)
      return "";
    // valueOf(price, 2) reads the cents as a two-decimal euro amount, and stripTrailingZeros drops
    // unneeded zeros: 5950 becomes 59.50, then 59.5. toPlainString keeps 10000 as "100" instead of
    // the "1E+2" that stripping produces.
    return BigDecimal.valueOf(price, 2).stripTrailingZeros().toPlainString();
  }

  /** @return le prix en centimes d'euros, null si vide ou illisible */
  public static Integer decodePrice(String text) {
    try {
      // A comma counts as the decimal point, and movePointRight(2) turns euros into cents.
      // intValueExact throws when cents would keep a fraction ("3.255" gives 325.5) or exceed int,
      // and an empty or non-numeric text throws NumberFormatException; both give null. text must
      // not be null.
      return new BigDecimal(text.trim().replace(',', '.')).movePointRight(2).intValueExact();
    }
    catch(NumberFormatException | ArithmeticException e) {
      return null;
    }
  }

  public static String encodeTags(List<String> tags) {
    // Uses the same ", " separator that decodeTags trims away, so tags survive a round trip.
    return join(tags, ", ");
  }

  public static List<String> decodeTags(String text) {
    final List<String> ret = new ArrayList<>();
    // Blank pieces such as those from ",," or an empty text are dropped, so "" gives an empty
    // list.
    for(String tag : text.split(",")) {
      if(!tag.trim().isEmpty())
        ret.add(tag.trim());
    }
    return ret;
  }

  public static String join(List<String> list, String sep) {
    return String.join(sep, list);
  }

  public static void join(List<String> list, String sep, StringBuilder sb) {
    sb.append(join(list, sep));
  }

  public static List<Integer> listFromArray(int[] array) {
    // Boxes each element in array order.
    final List<Integer> ret = new ArrayList<>(array.length);
    for(int e : array)
      ret.add(e);
    return ret;
  }

  public static Icon createThumbnail(String path, int maxSize) {
    // Uses the same limit for both sides, so the picture fits a square box.
    return createThumbnail(path, maxSize, maxSize);
  }

  /** @return l'image réduite pour tenir dans width x height, null si le fichier n'est pas une image lisible */
  public static Icon createThumbnail(String path, int width, int height) {
    final BufferedImage img;
    try {
      // ImageIO.read throws on a missing or unreadable file and returns null when no reader knows
      // the format, for example a text file. Both cases give null below.
      img = ImageIO.read(new File(path));
    }
    catch(IOException e) {
      return null;
    }
    if(img == null)
      return null;
    // The smaller ratio makes both sides fit, and the cap at 1 means small pictures are never
    // enlarged. For example, 400x200 with a limit of 100 gives min(0.25, 0.5) = 0.25, so the
    // result is 100x50.
    final double factor = Math.min(1, Math.min((double) width / img.getWidth(), (double) height / img.getHeight()));
    // At least one pixel, so a very thin picture cannot round down to a zero-size image.
    final int w = Math.max(1, (int) (img.getWidth() * factor));
    final int h = Math.max(1, (int) (img.getHeight() * factor));
    return new ImageIcon(getScaledInstance(img, w, h, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true));
  }

  /**
   * Redimensionne l'image ; en haute qualité, la réduction se fait par moitiés successives.
   * Une image opaque reste opaque (pour pouvoir l'écrire en JPEG).
   */
  public static BufferedImage getScaledInstance(BufferedImage img, int width, int height, Object renderingHint, boolean higherQuality) {
    // An opaque source gets an RGB target without alpha, and any other source keeps an alpha
    // channel.
    final int type = img.getTransparency() == Transparency.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
    BufferedImage ret = img;
    int w = img.getWidth();
    int h = img.getHeight();
    do {
      // In high quality, each pass halves the previous size without going below the target. A
      // 400-wide source aimed at 100 goes 200, then 100, then stops. Otherwise one pass goes
      // straight to the target, and an enlargement also takes a single pass.
      w = higherQuality ? Math.max(width, w / 2) : width;
      h = higherQuality ? Math.max(height, h / 2) : height;
      final BufferedImage step = new BufferedImage(w, h, type);
      final Graphics2D g = step.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, renderingHint);
      // Each pass draws from the previous pass's result, not from the original.
      g.drawImage(ret, 0, 0, w, h, null);
      g.dispose();
      ret = step;
    } while(w != width || h != height);
    return ret;
  }

  /**
   * Null-safe: two nulls count as equal.
   */
  public static boolean areEqual(String a, String b) {
    return Objects.equals(a, b);
  }

  public static boolean empty(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * Null entries are skipped, and a failing close does not stop the others from being closed.
   */
  public static void safeClose(Closeable... closeables) {
    for(Closeable c : closeables) {
      try {
        if(c != null)
          c.close();
      }
      catch(IOException e) {
        // rien à faire de plus
      }
    }
  }

  /** La lettre sans son accent (é -> e, ç -> c). */
  public static char convertToSimpleChar(char c) {
    // NFD splits an accented letter into its base letter followed by combining marks, and
    // charAt(0) keeps the base. A letter without a decomposition comes back unchanged.
    return Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
  }
}
