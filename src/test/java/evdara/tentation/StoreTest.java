/*
 * Checks a full catalogue save and reload the way the main window does it. Picture paths go into
 * the file relative to the save folder and come back absolute, and the reloaded articles and
 * categories match the originals. The test also checks that missing or truncated files read as
 * null and that a write to a full device raises IOException.
 */
package evdara.tentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import evdara.tentation.data.Article;
import evdara.tentation.data.Category;
import evdara.tentation.data.CostumeSize;
import evdara.tentation.data.Store;
import evdara.tentation.models.Models;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoreTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void savedCatalogueIsReadBackWithRelativePaths() throws Exception {
    // The save file sits in a "jar" subfolder while the picture sits in the temporary root, so the
    // relative form is "../chapeau.png".
    final File saveFile = new File(tmp.newFolder("jar"), "store.json");
    final String picture = tmp.newFile("chapeau.png").getAbsolutePath();
    final Models models = new Models();
    final Article article = new Article();
    article.name = "Chapeau";
    article.pictureFile = picture;
    article.costumeSizes = Arrays.asList(CostumeSize.XS);
    article.price = 5950;
    models.addArticle(article);
    final Category category = new Category();
    category.id = 1;
    category.menuName = "Costumes";
    category.bannerImg = picture;
    category.articles.add(article.id);
    // A two-element path puts the category directly under the root.
    models.addCategory(new TreePath(new Object[] {models.getCategoryRoot(), category}));

    // comme MainGui.persist
    final Store store = new Store();
    store.articles = models.getArticles();
    store.categoriesTree = models.getCategoryRoot();
    Util.makePathsRelative(store, saveFile.getParent());
    Util.serialize(store, saveFile.getAbsolutePath());
    Util.makePathsAbsolute(store, saveFile.getParent());
    // The in-memory store must be absolute again after saving, or the editor would keep the
    // relative paths.
    assertEquals(picture, article.pictureFile);

    // comme MainGui.loadDirect
    final Store read = Util.deserialize(saveFile.getAbsolutePath());
    assertEquals("../chapeau.png", read.articles.get(0).pictureFile);
    assertEquals("../chapeau.png", read.categoriesTree.subCategories.get(0).bannerImg);
    Util.makePathsAbsolute(read, saveFile.getParent());
    final Models reloaded = new Models();
    reloaded.setArticles(read.articles);
    reloaded.setCategoryRoot(read.categoriesTree);
    final Gson gson = new Gson();
    // Comparing Gson output checks every field deeply without relying on equals in the data
    // classes.
    assertEquals(gson.toJson(models.getArticles()), gson.toJson(reloaded.getArticles()));
    assertEquals(gson.toJson(models.getCategoryRoot()), gson.toJson(reloaded.getCategoryRoot()));

    assertNull(Util.deserialize(new File(tmp.getRoot(), "absent.json").getPath()));
    final File truncated = tmp.newFile("tronque.json");
    // Only the first 40 bytes are kept, which cuts the JSON mid-document.
    Files.write(truncated.toPath(), Arrays.copyOf(Files.readAllBytes(saveFile.toPath()), 40));
    assertNull(Util.deserialize(truncated.getPath()));

    // disque plein : MainGui.persist doit recevoir une IOException pour ne pas tenir la boutique pour sauvée
    final Store big = new Store();
    big.articles.addAll(Collections.nCopies(200, article));
    // /dev/full rejects every write with a no-space error, so this part needs a system that
    // provides that device.
    assertThrows(IOException.class, () -> Util.serialize(big, "/dev/full"));
  }
}
