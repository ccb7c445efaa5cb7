/*
 * Groups the article table model, the category tree model and the list model of the currently
 * shown category's articles behind one facade. Each edit it forwards also sets a pending-changes
 * flag. Edits to a category's article ids go through the list model when it is watching that
 * category, and otherwise straight to the category's own id list. The flag is cleared only through
 * setHasPendingChanges.
 */
package evdara.tentation.models;

import evdara.tentation.data.Article;
import evdara.tentation.data.Category;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

public class Models {
    private final ArticlesModel articles = new ArticlesModel();
    private final CategoriesModel categories = new CategoriesModel();
    private final ArticlesJListModel currentCategoryArticles = new ArticlesJListModel();

    /**
     * Set by edits; setCurrentCategory leaves it alone, so switching the shown category does not
     * count as a change.
     */
    private boolean hasPendingChanges = false;

    public ArticlesModel getArticlesModel() { return articles; }
    public CategoriesModel getCategoriesModel() { return categories; }

    public ArticlesJListModel getCurrentCategoryArticlesModel() { return currentCategoryArticles; }

    /**
     * Column 0 of the articles model gives the Article itself.
     */
    public Article getArticleAt(int index) { return articles.getValueAt(index, 0); }

    public void addArticle(Article article) {
        articles.add(article);

        hasPendingChanges = true;
    }

    public void removeArticle(int index) {
        /* Quand on supprime un article, on doit le supprimer partout. */
        Article a = getArticleAt(index);

        // Read before removal, because afterwards the index may point at another row.
        long id = a.id;

        articles.removeArticle(index);

        currentCategoryArticles.removeId(id);

        for (Category c : categories.listCategories()) {
            // Long.valueOf selects List.remove(Object) over remove(int index); only the first
            // occurrence in each category is removed.
            c.articles.remove(Long.valueOf(id));
        }
        hasPendingChanges = true;
    }

    public void updateArticle(int index, Article article) {
        articles.updateArticle(index, article);
        // The list model is refreshed by id, so the change shows if that article is currently
        // listed.
        currentCategoryArticles.updateId(article.id);

        hasPendingChanges = true;
    }

    public void setArticles(List<Article> list) {
        articles.setArticles(list);
        hasPendingChanges = true;
    }

    public void addAllArticles(List<Article> list) {
        articles.addAll(list);
        hasPendingChanges = true;
    }

    public List<Article> getArticles() { return articles.getArticles(); }

    public Article getArticleById(long articleId) {
        return articles.getArticleById(articleId);
    }
    
    public long getAvailableArticleId() { return articles.getAvailableId(); }

    public void setCategoryRoot(Category root) {
        categories.setRoot(root);
        hasPendingChanges = true;
    }

    public Category getCategoryRoot() { return categories.getRoot(); }

    public void addCategory(TreePath categoryPath) {
        categories.add(categoryPath);
        hasPendingChanges = true;
    }

    public void removeCategory(TreePath categoryPath) {
        categories.remove(categoryPath);

        hasPendingChanges = true;
    }

    public boolean moveCategory(TreePath categoryPath, TreePath newParentPath, 
                                int newPos) {
        boolean done = categories.move(categoryPath, newParentPath, newPos);
        // |= keeps an earlier true; a refused move alone never sets the flag.
        hasPendingChanges |= done;
        return done;
    }

    public void updateCategory(TreePath tp, Category category) {
        categories.valueForPathChanged(tp, category);
        hasPendingChanges = true;
    }

    public long getAvailableCategoryId() { return categories.getAvailableId(); }

    public void addArticleToCategory(long catId, long articleId) {
        // When the shown category is catId, the edit goes through the list model so the display
        // follows. Otherwise catId must exist, since getById returns null for an unknown id.
        if (currentCategoryArticles.isWatching(catId)) {
            currentCategoryArticles.addLast(articleId);
        } else {
            Category cat = categories.getById(catId);
            cat.articles.add(Long.valueOf(articleId));
        }
        hasPendingChanges = true;
    }

    public void removeArticleFromCategory(long catId, long articleId) {
        if (currentCategoryArticles.isWatching(catId)) {
            currentCategoryArticles.removeId(articleId);
        } else {
            Category cat = categories.getById(catId);
            // Long.valueOf makes this remove the id value and not the element at that index.
            cat.articles.remove(Long.valueOf(articleId));
        }
        hasPendingChanges = true;
    }

    public void removeAllArticlesFromCategory(long catId) {
        if (currentCategoryArticles.isWatching(catId)) {
            currentCategoryArticles.removeAll();
        } else {
            Category cat = categories.getById(catId);
            cat.articles.clear();
        }
        hasPendingChanges = true;
    }

    public void addAllArticlesToCategory(long catId, Collection<Long> ids) {
        if (currentCategoryArticles.isWatching(catId)) {
            currentCategoryArticles.addAll(ids);
        } else {
            Category cat = categories.getById(catId);
            cat.articles.addAll(ids);
        }
        hasPendingChanges = true;
    }

    public boolean moveArticlesInCurrentCategory(int[] selected, int pos) {
        boolean b = currentCategoryArticles.moveArticles(selected, pos);
        hasPendingChanges |= b;
        return b;
    }

    public List<Long> getArticlesIdsForCategory(long catId) {
        // A read-only view: later edits to the category's list show through it, and an unknown
        // catId fails on null.
        return Collections.unmodifiableList(categories.getById(catId).articles);
    }

    public void setCurrentCategory(Category cat) {
        // Only changes which category is displayed, so the pending-changes flag is untouched.
        currentCategoryArticles.setCategory(cat);
    }

    public void setHasPendingChanges(boolean b) {
        hasPendingChanges = b;
    }

    public boolean hasPendingChanges() {
        return hasPendingChanges;
    }
}
