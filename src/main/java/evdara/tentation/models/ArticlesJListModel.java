/*
 * Shows one Category's list of article ids in a JList and edits that list in place, firing the
 * matching list event after each change so the view follows. setCategory switches which category
 * is shown; the other methods read or change the current category's articles list directly.
 * moveArticles splits the selected positions into contiguous ranges, removes them from the bottom
 * up, and reinserts them as one block at an adjusted drop index.
 */
package evdara.tentation.models;

import evdara.tentation.data.Category;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model exposing the article ids of a category.
 */
public class ArticlesJListModel extends AbstractListModel
{
    /**
     * Starts as an empty placeholder so size and lookups work before any category is set.
     */
    private Category category = new Category();

    public ArticlesJListModel()
    {
    }

    @Override
    public int getSize()
    {
        return category.articles.size();
    }

    @Override
    public Long getElementAt(int index)
    {
        return category.articles.get(index);
    }

    public void addLast(long id)
    {
        // The index is taken before adding, so the event covers exactly the new last row.
        final int index = category.articles.size();
        category.articles.add(id);
        fireIntervalAdded(this, index, index);
    }

    public void removeAt(int index)
    {
        category.articles.remove(index);
        fireIntervalRemoved(this, index, index);
    }

    /**
     * Removes id if it is found in this articles list.
     */
    public void removeId(long id)
    {
        // findById returns the first match, so only the first copy of a repeated id is removed.
        final int index = findById(id);
        if (index != -1)
        {
            removeAt(index);
        }
    }

    public void updateId(long id)
    {
        final int index = findById(id);
        if (index != -1)
        {
            fireContentsChanged(this, index, index);
        }
    }

    public void setCategory(Category category)
    {
        // Erase all articles in model.
        final Category oldCat = this.category;

        if (!oldCat.articles.isEmpty())
        {
            // An empty Category is swapped in before the event fires, so listeners that query the
            // model during the removal see zero rows.
            this.category = new Category();
            fireIntervalRemoved(this, 0, oldCat.articles.size() - 1);
        }

        // Put added category articles.
        this.category = category;
        if (!category.articles.isEmpty())
        {
            fireIntervalAdded(this, 0, category.articles.size() - 1);
        }
    }

    private int findById(long id)
    {
        for (int i = 0; i < category.articles.size(); i++)
        {
            final long e = category.articles.get(i);
            if (e == id)
            {
                return i;
            }
        }
        return -1;
    }

    public List<Long> getArticlesIds()
    {
        // This is a read-only view of the live list: it reflects later changes but cannot be
        // changed through it.
        return Collections.unmodifiableList(category.articles);
    }

    public void removeAll()
    {
        if (category.articles.isEmpty())
        {
            return;
        }

        // The size is read before clear, since afterwards the removed range could no longer be
        // computed.
        final int size = category.articles.size();
        category.articles.clear();

        fireIntervalRemoved(this, 0, size - 1);
    }

    public void addAll(Collection<Long> ids)
    {
        if (ids.isEmpty())
        {
            return;
        }

        final int oldSize = category.articles.size();
        category.articles.addAll(ids);
        final int newSize = category.articles.size();

        // With 4 ids already present and 2 added, the event covers rows 4 to 5.
        fireIntervalAdded(this, oldSize, newSize - 1);
    }

    public boolean isWatching(long catId)
    {
        return category.id == catId;
    }

    /**
     * Expects selected to hold distinct, valid indices in ascending order, and pos to be a gap
     * index from 0 to size in the list before the move. Example: ids [a,b,c,d,e], selected
     * [1,2,4], pos 4. Range 4-4 is removed first, then 1-2, leaving [a,d] with [b,c,e] moving; two
     * selected indices lie below 4, so realPos is 2 and the list becomes [a,d,b,c,e].
     */
    public boolean moveArticles(int[] selected, int pos)
    {
        if (selected.length == 0)
        {
            return false;
        }

        // Determine ranges of the selection.
        List<Range> ranges = findRanges(selected);

        // Removing bottom-up to avoid messing up indices.
        Collections.reverse(ranges);

        Deque<Long> movingArticles = new ArrayDeque<>(selected.length);

        for (Range r : ranges)
        {
            for (int i = r.endInclusive; i >= r.begin; i--)
            {
                // Each range is walked downward with addFirst, and the ranges go from last to
                // first, so the moving ids keep their original order.
                movingArticles.addFirst(category.articles.remove(i));
            }
            fireIntervalRemoved(this, r.begin, r.endInclusive);
        }

        // And now, include it at pos.
        final int realPos = pos - countLowerThan(selected, pos);
        // Every removed item that sat before pos shifts the insertion point down by one, which is
        // why realPos is computed above; the added event spans the whole moved block.
        final int realEndInclusive = realPos + movingArticles.size() - 1;
        category.articles.addAll(realPos, movingArticles);
        fireIntervalAdded(this, realPos, realEndInclusive);

        return true;
    }

    // Assumes values are sorted in ascending order.
    private static int countLowerThan(int[] values, int bound)
    {
        // Returns the index of the first value at or above bound, which for ascending input equals
        // the number of values below it; [1,2,4] with bound 4 gives 2.
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] >= bound)
            {
                return i;
            }
        }
        return values.length;
    }

    private static List<Range> findRanges(int[] indices)
    {
        List<Range> ret = new ArrayList<>(indices.length);
        Range current = null;
        // Contiguity is only detected when the input is ascending; [1,2,4,7,8] yields the ranges
        // 1-2, 4-4 and 7-8.
        for (int e : indices)
        {
            if (current == null) // Need something to work on.
            {
                current = new Range(e);
            } else if (e == current.endInclusive + 1) // Contiguous.
            {
                current.endInclusive += 1; // Extend upward.
            } else // This one is not contiguous, commit current and start a new one.
            {
                ret.add(current);
                current = new Range(e);
            }
        }

        // This is the last range, not committed yet.
        if (current != null)
        {
            ret.add(current);
        }

        return ret;
    }

    private static class Range
    {
        public int begin;
        public int endInclusive;

        public Range(int begin)
        {
            this.begin = begin;
            this.endInclusive = begin;
        }
    }
}
