/*
 * Exercises category and article bookkeeping in Models. The tests cover moving a leaf's articles
 * into a new subcategory, and removing a deleted article from every category while its id is not
 * reused. They also cover the order after moving articles within the current category, and
 * refusing category moves into the category itself or to its own place.
 */
package evdara.tentation.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import evdara.tentation.data.Article;
import evdara.tentation.data.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.tree.TreePath;

import org.junit.Test;

public class ModelsTest {
  private final Models models = new Models();
  /**
   * The root comes from the models, so paths built on it reach the same tree that Models edits.
   */
  private final Category root = models.getCategoryRoot();

  @Test
  public void categoryAddedUnderALeafTakesItsArticles() {
    final Category toys = addCategory(new TreePath(root));
    models.setCurrentCategory(toys);
    models.addArticleToCategory(toys.id, 3L);
    models.addArticleToCategory(toys.id, 5L);
    // Ids are listed in the order they were added.
    assertEquals(Arrays.asList(3L, 5L), models.getCurrentCategoryArticlesModel().getArticlesIds());
    // ce que lit CategoryEditor pour cacher les articles déjà dans la catégorie
    assertEquals(Arrays.asList(3L, 5L), models.getArticlesIdsForCategory(toys.id));

    // comme « Ajouter une catégorie » de CategoriesEditor sur une catégorie qui a des articles
    final Collection<Long> moved = new ArrayList<>(toys.articles);
    final Category puzzles = addCategory(new TreePath(new Object[] {root, toys}));
    models.removeAllArticlesFromCategory(toys.id);
    models.addAllArticlesToCategory(puzzles.id, moved);
    assertTrue(toys.articles.isEmpty());
    assertEquals(Arrays.asList(3L, 5L), models.getArticlesIdsForCategory(puzzles.id));
  }

  @Test
  public void deletedArticleLeavesEveryCategory() {
    for(long id = 0; id < 3; id++) {
      final Article article = new Article();
      article.id = id;
      models.addArticle(article);
    }
    final Category shown = addCategory(new TreePath(root));
    final Category other = addCategory(new TreePath(root));
    shown.articles.addAll(Arrays.asList(0L, 1L));
    other.articles.addAll(Arrays.asList(1L, 2L));
    models.setCurrentCategory(shown);

    // Article 1 is in both categories and must leave both, including the one shown as current.
    models.removeArticle(1);
    assertEquals(2, models.getArticles().size());
    assertEquals(Collections.singletonList(0L), models.getCurrentCategoryArticlesModel().getArticlesIds());
    assertEquals(Collections.singletonList(2L), other.articles);
    // The next id is 3, one past the highest remaining id 2, rather than the freed 1.
    assertEquals(3, models.getAvailableArticleId());
  }

  @Test
  public void reorderedArticlesAreToBeSaved() {
    final Category toys = addCategory(new TreePath(root));
    toys.articles.addAll(Arrays.asList(0L, 1L, 2L, 3L));
    models.setCurrentCategory(toys);
    models.setHasPendingChanges(false);

    // Moving the items at positions 0 and 2 to the end: the rest stay [1, 3] and the moved ones
    // follow in their old order, giving [1, 3, 0, 2].
    assertTrue(models.moveArticlesInCurrentCategory(new int[] {0, 2}, 4));
    assertEquals(Arrays.asList(1L, 3L, 0L, 2L), toys.articles);
    assertTrue(models.hasPendingChanges());
    // The item at position 3, id 2, goes to the front, giving [2, 1, 3, 0].
    assertTrue(models.moveArticlesInCurrentCategory(new int[] {3}, 0));
    assertEquals(Arrays.asList(2L, 1L, 3L, 0L), toys.articles);
  }

  @Test
  public void categoryMovesButNotIntoItself() {
    final Category a = addCategory(new TreePath(root));
    final Category b = addCategory(new TreePath(root));
    final Category c = addCategory(new TreePath(new Object[] {root, a}));
    final TreePath pathA = new TreePath(new Object[] {root, a});

    // Moving b to position 0 under the root gives [b, a].
    assertTrue(models.moveCategory(new TreePath(new Object[] {root, b}), new TreePath(root), 0));
    assertEquals(Arrays.asList(b, a), root.subCategories);
    // A category cannot go under its own child c.
    assertFalse(models.moveCategory(pathA, pathA.pathByAddingChild(c), 0));
    models.setHasPendingChanges(false);
    // Position 2 is just after a's current place, so nothing moves. The call returns false and
    // does not mark changes as pending.
    assertFalse(models.moveCategory(pathA, new TreePath(root), 2));
    assertFalse(models.hasPendingChanges());
    assertEquals(Arrays.asList(b, a), root.subCategories);
  }

  /**
   * Ids come from the models, and each new category becomes the last child of the given path.
   */
  private Category addCategory(TreePath parent) {
    final Category category = new Category();
    category.id = models.getAvailableCategoryId();
    category.menuName = "nouvelle catégorie";
    models.addCategory(parent.pathByAddingChild(category));
    return category;
  }
}
