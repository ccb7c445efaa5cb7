/*
 * Keeps the article list as a one-column table model and fires row events on each add, remove,
 * update or replacement so a JTable follows. Each row's value is the whole Article object.
 * getAvailableId gives new ids above the current maximum.
 */
package evdara.tentation.models;

import evdara.tentation.data.Article;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Utility to store articles with auto-id generation capabilities.
 */
public class ArticlesModel extends AbstractTableModel
{
    private final List<Article> backend = new ArrayList<>();

    @Override
    public int getRowCount()
    {
        return backend.size();
    }

    @Override
    public int getColumnCount()
    {
        // There is a single column whose cell holds the whole Article, and getValueAt ignores col.
        return 1;
    }

    @Override
    public Article getValueAt(int row, int col)
    {
        return backend.get(row);
    }

    public void add(Article article)
    {
        final int insPos = backend.size();
        backend.add(article);
        fireTableRowsInserted(insPos, insPos);
    }

    public void removeArticle(int index)
    {
        backend.remove(index);
        fireTableRowsDeleted(index, index);
    }

    public void updateArticle(int index, Article article)
    {
        backend.set(index, article);
        fireTableRowsUpdated(index, index);
    }

    public void clear()
    {
        // When the list is empty, lastId is -1 and no event is fired.
        final int lastId = backend.size() - 1;
        if (lastId >= 0)
        {
            backend.clear();
            fireTableRowsDeleted(0, lastId);
        }
    }

    public void addAll(List<Article> articles)
    {
        if (articles.isEmpty())
        {
            return;
        }

        final int firstId = backend.size();
        // With 5 rows already present and 3 added, the event covers rows 5 to 7.
        final int lastId = firstId + articles.size() - 1;

        backend.addAll(articles);
        fireTableRowsInserted(firstId, lastId);
    }

    public List<Article> getArticles()
    {
        // A read-only view of the live list, not a copy.
        return Collections.unmodifiableList(backend);
    }

    Article getArticleById(long articleId)
    {
        // A linear scan that returns the first article with the given id, or null when none
        // matches.
        for (int i = 0; i < backend.size(); i++)
        {
            final Article a = backend.get(i);
            if (a.id == articleId)
            {
                return a;
            }
        }
        return null;
    }

    /**
     * Gaps are never reused: ids 3, 7 and 5 give 8, and an empty list gives 0.
     */
    public long getAvailableId()
    {
        if (backend.isEmpty())
        {
            return 0;
        }

        final Article max = Collections.max(backend, new Comparator<Article>()
        {
            @Override
            public int compare(Article t, Article t1)
            {
                return Long.valueOf(t.id).compareTo(t1.id);
            }
        });

        return max.id + 1;
    }

    public void setArticles(List<Article> articles)
    {
        backend.clear();
        backend.addAll(articles);
        // One whole-table event is fired because both the rows and their count may change.
        fireTableDataChanged();
    }
}
