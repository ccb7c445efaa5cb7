/*
 * Builds a small catalogue and generates the website into a temporary folder. The test checks the
 * page names, escaped text, price markup and fallbacks, and that every href or src points to a
 * real file. It also checks the pixel sizes of the resized banner and pictures. A second test
 * checks that a picture in an unsupported format or a missing picture stops generation with a
 * SiteGenException.
 */
package evdara.tentation.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import evdara.tentation.data.Article;
import evdara.tentation.data.Category;
import evdara.tentation.models.Models;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneratorTest {
  /**
   * Captures quoted href and src values. A value holding "#" cannot match, so anchor links are not
   * checked as files.
   */
  private static final Pattern LINK = Pattern.compile("(?:href|src)=['\"]([^'\"#]+)['\"]");

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * JUnit creates a new instance for each test, so each test starts from an empty Models.
   */
  private final Models models = new Models();

  @Test
  public void siteHasEveryPageLinkAndResizedPicture() throws Exception {
    final Category costumes = addCategory(models.getCategoryRoot(), "Costumes");
    final Category children = addCategory(costumes, "Enfants");
    final Category adults = addCategory(costumes, "Adultes");
    children.bannerImg = picture("bannière.png", 1000, 250, BufferedImage.TYPE_INT_ARGB);
    final Article hat = addArticle(children, "Chapeau", picture("chapeau.png", 400, 200, BufferedImage.TYPE_INT_ARGB));
    hat.price = 5950;
    hat.specialOfferPrice = 4900;
    final Article puzzle = addArticle(children, "Puzzle d'été", picture("puzzle.jpg", 600, 450, BufferedImage.TYPE_INT_RGB));
    puzzle.rentalPrice = 1000;
    addArticle(adults, "Cape", null);
    // A second "chapeau.png" in another folder checks that pictures with the same file name do not
    // overwrite each other.
    tmp.newFolder("adultes");
    final Article topHat = addArticle(adults, "Haut-de-forme", picture("adultes/chapeau.png", 200, 400, BufferedImage.TYPE_INT_ARGB));

    final File site = tmp.newFolder("site");
    Generator.generateSite(models, site);

    final String index = read(site, "index.html");
    assertTrue(index.contains("<a href='Costumes-Enfants.html'>Enfants</a>"));
    assertTrue(index.contains("<a href='Costumes-Adultes.html'>Adultes</a>"));
    final String category = read(site, "Costumes-Enfants.html");
    assertTrue(category.contains("<a href='0-Chapeau.html'"));
    assertTrue(category.contains("<img src='" + img("small", hat.pictureFile, "chapeau.png") + "'"));
    // The apostrophe must be escaped as &apos; both in the title attribute and in the heading.
    assertTrue(category.contains("title='Puzzle d&apos;été'/>\n</a>\n<h6>Puzzle d&apos;été</h6>"));
    // The special-offer price of 4900 cents is shown as 49 € with the promo icon.
    assertTrue(category.contains("<span>49&nbsp;€</span>\n&nbsp;<img src='img/promo.png'"));
    assertTrue(category.contains("<span>10&nbsp;€/j</span>"));
    // The full price is struck through and shown with a comma and two decimals, followed by the
    // offer price.
    assertTrue(read(site, "0-Chapeau.html").contains("<li><p>Tarif</p><s>59,50&nbsp;€</s>&nbsp;49&nbsp;€"));
    assertTrue(read(site, "2-Cape.html").contains("<img src='img/medium-noimage.png'"));
    // The article with neither picture nor price gets the no-image picture and a link to the
    // contact page.
    assertTrue(read(site, "2-Cape.html").contains("<a href='contact.html'>nous consulter</a>"));
    assertFalse(category.contains("<!--$"));

    // Every page must link only to files that exist in the site folder.
    for(String page : site.list()) {
      if(page.endsWith(".html")) {
        final Matcher m = LINK.matcher(read(site, page));
        while(m.find())
          assertTrue(page + " : " + m.group(1), new File(site, m.group(1)).isFile());
      }
    }
    assertSize(site, img("banner", children.bannerImg, "banniere.png"), 800, 200);
    assertSize(site, img("small", hat.pictureFile, "chapeau.png"), 150, 75);
    assertSize(site, img("medium", hat.pictureFile, "chapeau.png"), 300, 150);
    // 600x450 at width 150 gives 112.5 lines, which is truncated to 112.
    assertSize(site, img("small", puzzle.pictureFile, "puzzle.jpg"), 150, 112);
    assertSize(site, img("medium", puzzle.pictureFile, "puzzle.jpg"), 300, 225);
    // une image de même nom dans un autre répertoire reste la sienne
    assertTrue(read(site, "3-Haut-de-forme.html").contains("<img src='" + img("medium", topHat.pictureFile, "chapeau.png") + "'"));
    // The portrait 200x400 picture is limited by its height: it becomes 150x300.
    assertSize(site, img("medium", topHat.pictureFile, "chapeau.png"), 150, 300);
  }

  /**
   * Builds the expected file name from the size prefix, the hexadecimal hashCode of the full
   * source path, and the name without accents ("bannière.png" becomes "banniere.png"). The hash is
   * what keeps same-named pictures from different folders apart.
   */
  private static String img(String prefix, String picture, String saneName) {
    return String.format("img/%s-%x-%s", prefix, picture.hashCode(), saneName);
  }

  @Test
  public void unsuitableOrMissingPictureStopsTheGeneration() throws Exception {
    final Category leaf = addCategory(models.getCategoryRoot(), "Jeux");
    // BMP is refused. The same models are then reused with a path that does not exist.
    final Article article = addArticle(leaf, "Dessin", picture("dessin.bmp", 200, 200, BufferedImage.TYPE_INT_RGB));
    assertGenerationFails("unsuitable image file format");
    article.pictureFile = new File(tmp.getRoot(), "absente.png").getPath();
    assertGenerationFails("absente.png inexistant");
  }

  /**
   * fail() is reached only if generation returns normally. The message must contain the expected
   * text.
   */
  private void assertGenerationFails(String message) throws Exception {
    try {
      Generator.generateSite(models, new File(tmp.getRoot(), "site"));
      fail();
    }
    catch(Generator.SiteGenException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(message));
    }
  }

  private Category addCategory(Category parent, String menuName) {
    final Category category = new Category();
    category.id = models.getAvailableCategoryId();
    category.menuName = menuName;
    category.titleName = menuName;
    // The path from the root to the parent comes from the categories model, so the new category is
    // added as the parent's last child.
    models.addCategory(new TreePath(models.getCategoriesModel().path(parent)).pathByAddingChild(category));
    return category;
  }

  private Article addArticle(Category category, String name, String picture) {
    final Article article = new Article();
    // Ids come from the models, so articles added in order get 0, 1, 2, 3, which are the numbers
    // in the expected page names.
    article.id = models.getAvailableArticleId();
    article.name = name;
    article.pictureFile = picture;
    models.addArticle(article);
    category.articles.add(article.id);
    return article;
  }

  private String picture(String name, int width, int height, int type) throws Exception {
    final File file = tmp.newFile(name);
    // The image format is taken from the file extension, so "dessin.bmp" is really written as BMP.
    ImageIO.write(new BufferedImage(width, height, type), name.substring(name.lastIndexOf('.') + 1), file);
    return file.getPath();
  }

  /**
   * Pages are read as UTF-8 so that the accents and € compare correctly.
   */
  private static String read(File dir, String page) throws Exception {
    return new String(Files.readAllBytes(new File(dir, page).toPath()), StandardCharsets.UTF_8);
  }

  private static void assertSize(File dir, String picture, int width, int height) throws Exception {
    final BufferedImage img = ImageIO.read(new File(dir, picture));
    assertEquals(width, img.getWidth());
    assertEquals(height, img.getHeight());
  }
}
