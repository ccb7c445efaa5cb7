/*
 * Drives the article editors through their private components, as a user would. A single article
 * must come back from the editor with every field intact. Articles added with the Add button must
 * be selected and edited in place. The search field must keep only the articles that match every
 * typed word.
 */
package evdara.tentation.gui;

import static evdara.tentation.Fields.get;
import static org.junit.Assert.assertEquals;

import evdara.tentation.data.Age;
import evdara.tentation.data.AgeUnit;
import evdara.tentation.data.Article;
import evdara.tentation.data.CostumeSize;
import evdara.tentation.models.Models;

import com.google.gson.Gson;

import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class ArticlesEditorTest {

  @Test
  public void editorGivesBackEveryField() {
    // Every field gets a non-default value, including both age units and all four prices, so any
    // field the editor drops shows up in the JSON comparison.
    final Article article = new Article();
    article.id = 7;
    article.pictureFile = "/photos/chapeau.png";
    article.name = "Chapeau";
    article.reference = "CH-1";
    article.brand = "Tentation";
    article.scale = "1/125";
    article.ageMin = age(6, AgeUnit.MONTH);
    article.ageMax = age(2, AgeUnit.YEAR);
    article.costumeSizes = Arrays.asList(CostumeSize.A4, CostumeSize.XS);
    article.description = "Un chapeau\nde cowboy";
    article.price = 5950;
    article.specialOfferPrice = 325;
    article.rentalPrice = 3900;
    article.specialOfferRentalPrice = 1000;
    article.tags = Arrays.asList("cowboy", "far west");

    final ArticleEditor editor = new ArticleEditor();
    editor.set(article);
    // Gson output compares all fields at once, including lists and ages.
    assertEquals(new Gson().toJson(article), new Gson().toJson(editor.get()));
  }

  @Test
  public void addedArticleIsSelectedAndKeepsWhatIsTyped() throws Exception {
    final Models models = new Models();
    // Two clicks on Add give articles with ids 0 and 1, and the second one is selected.
    final ArticlesEditor editor = new ArticlesEditor(models);
    ((JButton) get(editor, "btnAdd")).doClick();
    ((JButton) get(editor, "btnAdd")).doClick();

    assertEquals(2, models.getArticles().size());
    assertEquals(1, ((JTable) get(editor, "list")).getSelectedRow());
    final ArticleEditor articleEditor = get(editor, "editor");
    ((JTextField) get(articleEditor, "valName")).setText("Chapeau");
    ((JTextField) get(articleEditor, "valPrice")).setText("59,5");
    assertEquals("Chapeau", models.getArticleAt(1).name);
    assertEquals(Integer.valueOf(5950), models.getArticleAt(1).price);
    assertEquals(1, models.getArticleAt(1).id);
  }

  @Test
  public void searchKeepsArticlesHoldingEveryWord() throws Exception {
    final Models models = new Models();
    models.addArticle(article(0, "Puzzle 1000 pièces", "Ravensburger", "montagne"));
    models.addArticle(article(1, "Puzzle 500 pièces", "Nathan", "mer"));
    // This article has no brand, so the search must cope with a null field.
    models.addArticle(article(2, "Chapeau", null, "Cowboy"));
    final ArticlesEditor editor = new ArticlesEditor(models);
    final JTableSearchField search = get(editor, "searchField");
    final JTable list = get(editor, "list");

    // Both words must match: "puzzle" matches the name regardless of case, and the partial
    // "ravensbu" matches the brand. Only article 0 remains, and the field takes the search color.
    search.setText("puzzle ravensbu");
    assertEquals(1, list.getRowCount());
    assertEquals(0, ((Article) list.getValueAt(0, 0)).id);
    assertEquals(Common.SEARCH_COLOR, search.getBackground());
    // "cowboy" matches the tag "Cowboy", so matching ignores case on tags too.
    search.setText("chapeau cowboy");
    assertEquals(2, ((Article) list.getValueAt(0, 0)).id);
    // An empty search shows all three articles again.
    search.setText("");
    assertEquals(3, list.getRowCount());
  }

  private static Age age(int value, AgeUnit unit) {
    final Age age = new Age();
    age.value = value;
    age.unit = unit;
    return age;
  }

  private static Article article(long id, String name, String brand, String tag) {
    final Article article = new Article();
    article.id = id;
    article.name = name;
    article.brand = brand;
    article.tags = Arrays.asList(tag);
    return article;
  }
}
