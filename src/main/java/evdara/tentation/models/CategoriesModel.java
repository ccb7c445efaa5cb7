/*
 * Presents a tree of Category nodes to Swing by reading each node's subCategories list as its
 * children, and keeps any attached views in step. add, remove, move, valueForPathChanged and
 * setRoot edit those lists, then fire the matching TreeModelEvent to each registered listener.
 * Whole-tree queries (listing, id lookup, next free id, path search, visitor traversal) walk down
 * from the current root. Callers must pass TreePaths that start at the root and follow real parent
 * links, because parents are read from getParentPath and not searched for.
 */
package evdara.tentation.models;

import evdara.tentation.data.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CategoriesModel implements TreeModel {

    /**
     * Never null: setRoot puts a fresh default root in place of null.
     */
    private Category root = createRoot();

    /**
     * Listeners are notified in registration order; a listener added twice is notified twice.
     */
    private final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

    /**
     * Each call returns a new node with id 0, so a replaced root never shares state with an
     * earlier one.
     */
    private Category createRoot() {
        Category ret = new Category();
        ret.id = 0L;
        ret.menuName = "A la tentation";

        return ret;
    }

    @Override
    public Category getRoot() {
        return root;
    }

    /**
     * The event path holds only the new root, and treeStructureChanged makes listeners reload the
     * whole tree; null is replaced first so the event never carries a null path.
     */
    public void setRoot(Category root) {
        if (root == null) {
            root = createRoot();
        }

        this.root = root;

        TreeModelEvent ev = new TreeModelEvent(this, new TreePath(root));

        for (TreeModelListener tl : listeners) {
            tl.treeStructureChanged(ev);
        }
    }

    @Override
    public Category getChild(Object parent, int index) {
        // A parent that is not a Category throws ClassCastException, and an index outside
        // 0..size-1 throws from List.get.
        return ((Category) parent).subCategories.get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((Category) parent).subCategories.size();
    }

    @Override
    public boolean isLeaf(Object o) {
        return ((Category) o).subCategories.isEmpty();
    }

    @Override
    public void valueForPathChanged(TreePath tp, Object o) {
        // The node object in the tree stays the same instance; only its contents are given to set,
        // so later identity searches such as path still find it.
        Category cat = (Category) tp.getLastPathComponent();
        Category newValue = (Category) o;

        cat.set(newValue);

        TreeModelEvent ev;
        if (cat == root) {
            // The root has no parent, so null path, indices and children is the TreeModelListener
            // way of saying the root itself changed.
            ev = new TreeModelEvent(this, (TreePath) null, null, null);
        } else {
            Category parent = (Category) tp.getParentPath().getLastPathComponent();
            int index = getIndexOfChild(parent, cat);
            if (index == -1) {
                // The node is not among its parent's children: the change from set stays, but no
                // listener is told.
                return;
            }
            ev = new TreeModelEvent(this, tp.getParentPath(), new int[] {index}, 
                                    new Object[] {cat});
        }

        for (TreeModelListener tl : listeners) {
            tl.treeNodesChanged(ev);
        }
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // Uses Category.equals and returns -1 when the child is absent.
        return ((Category) parent).subCategories.indexOf(child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener tl) {
        listeners.add(tl);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener tl) {
        listeners.remove(tl);
    }

    /** Ajoute la derniere categorie du chemin a la fin des fils de son parent */
    public void add(TreePath categoryPath) {
        // The path must have at least two elements, and its last element must not yet be a child
        // of its parent.
        Category cat = (Category) categoryPath.getLastPathComponent();
        Category parent = (Category) categoryPath.getParentPath().getLastPathComponent();
        // The index is the size before adding, so a parent with 3 children reports the new child
        // at index 3.
        int index = parent.subCategories.size();

        parent.subCategories.add(cat);

        TreeModelEvent ev = new TreeModelEvent(this, categoryPath.getParentPath(), 
                                               new int[] {index}, new Object[] {cat});
        for (TreeModelListener tl : listeners) {
            tl.treeNodesInserted(ev);
        }
    }

    public void remove(TreePath categoryPath) {
        // A one-element path is the root, which cannot be removed.
        if (categoryPath.getPathCount() == 1) {
            return;
        }

        Category cat = (Category) categoryPath.getLastPathComponent();
        Category parent = (Category) categoryPath.getParentPath().getLastPathComponent();
        // Taken before removal so the event reports the position the node held; its whole subtree
        // leaves the tree with it.
        int index = getIndexOfChild(parent, cat);

        parent.subCategories.remove(index);

        TreeModelEvent ev = new TreeModelEvent(this, categoryPath.getParentPath(), 
                                               new int[] {index}, new Object[] {cat});
        for (TreeModelListener tl : listeners) {
            tl.treeNodesRemoved(ev);
        }
    }

    /** Deplace la categorie categoryPath a la position newPos
     *  parmi les enfants de newParentPath */
    public boolean move(TreePath categoryPath, TreePath newParentPath, int newPos) {
        // newPos is read as a position among the new parent's children before the node is taken
        // out.
        Category oldParent = (Category) categoryPath.getParentPath().getLastPathComponent();
        Category newParent = (Category) newParentPath.getLastPathComponent();

        /* On verifie que le déplacement est possible. */
        Category obj = (Category) categoryPath.getLastPathComponent();
        int oldPos = getIndexOfChild(oldParent, obj);
        if (oldParent == newParent) {
            // Removing the node shifts later siblings left. With children [a,b,c,d], moving a
            // (oldPos 0) to newPos 3 becomes 2 after removal, giving [b,c,a,d].
            if (oldPos < newPos) {
                newPos--;
            }
            // After the shift the node would land where it already is, e.g. b (1) to 2 becomes 1,
            // so nothing changes and false is returned.
            if (oldPos == newPos) {
                return false;
            }
        } else {
            // True when the target parent is the node itself or inside its subtree; such a move
            // would detach the subtree into a cycle, so it is refused before any change.
            if (categoryPath.isDescendant(newParentPath)) {
                return false;
            }
        }

        /* On retire la categorie de l'ancien parent */
        oldParent.subCategories.remove(oldPos);

        /* On notifie que la categorie a été supprimé de son ancien parent. */
        TreeModelEvent evRem = new TreeModelEvent(this, categoryPath.getParentPath(), 
                                                  new int[] {oldPos}, new Object[] {obj});
        // Removal is announced before insertion so each event's indices match the children list at
        // that moment. newPos must lie in 0..size of the new parent after removal.
        for (TreeModelListener tl : listeners) {
            tl.treeNodesRemoved(evRem);
        }

        /* On ajoute la categorie dans les fils du nouveau parent */
        newParent.subCategories.add(newPos, obj);
        
        /* On notifie l'ajout de cet nouveau élément */
        TreeModelEvent evIns = new TreeModelEvent(this, newParentPath, 
                                                  new int[] {newPos}, new Object[] {obj});
        
        for (TreeModelListener tl : listeners) {
            tl.treeNodesInserted(evIns);
        }

        return true;
    }

    /** enumerer toutes les categories de l'arbre  */
    public List<Category> listCategories() {
        // Pre-order list of every node, root first, newly built on each call.
        List<Category> ret = new ArrayList<Category>();
        recurListCategories(ret, root);
        return ret;
    }

    private void recurListCategories(List<Category> accu, Category c) {
        accu.add(c);
        for (Category e : c.subCategories) {
            recurListCategories(accu, e);
        }
    }

    /** Cherche le plus grand identifiant attribue -> ça peut etre couteux ! */
    public long getAvailableId() {
        // With no children the root is the only node; otherwise the result is the largest id plus
        // one, e.g. ids 0, 4, 2 give 5. Each call walks the whole tree.
        if (root.subCategories.isEmpty()) {
            return root.id + 1;
        } else {
            return Collections.max(listCategories(), new Comparator<Category>() {
                    @Override
                    public int compare(Category c1, Category c2) {
                        return Long.valueOf(c1.id).compareTo(c2.id);
                    }
                }).id + 1;
        }
    }

    /* Obtient une categorie depuis son id. On peut ameliorer le temps
       d'execution en utilisant un HashMap */
    public Category getById(long catId) {
        // Linear pre-order scan; the first match wins and null means no node has that id.
        for (Category c : listCategories()) {
            if (c.id == catId) {
                return c;
            }
        }

        return null;
    }

    /** Parcours l'arbre des categories en prefixe et appel les methodes du visiteur */
    public void traversePrefix(CategoryVisitor cf) {
        recurTraversePrefix(cf, root, 0);
    }

    /**
     * Only level 0 is the root, reported as ROOT even with no children; other nodes are LEAF
     * without subcategories, else NODE. The pre call comes before the children and the matching
     * post call after them.
     */
    private void recurTraversePrefix(CategoryVisitor cf, Category c, int level) {
        final int ROOT = 0;
        final int NODE = 1;
        final int LEAF = 2;
        int type = ((level == 0)?(ROOT) : ((isLeaf(c))?(LEAF) : NODE));

        if (type == ROOT) {
            cf.preVisitRoot(c);
        } else if (type == NODE) {
            cf.preVisitNode(c, level);
        } else if (type == LEAF) {
            cf.preVisitLeaf(c, level);
        }

        for (Category cc : c.subCategories) {
            recurTraversePrefix(cf, cc, level + 1);
        }

        if (type == ROOT) {
            cf.postVisitRoot(c);
        } else if (type == NODE) {
            cf.postVisitNode(c, level);
        } else if (type == LEAF) {
            cf.postVisitLeaf(c, level);
        }
    }

    /* Renvoie le chemin depuis la racine jusqu'a la categorie c. */
    public Category[] path(Category c) {
        // Returns the nodes from the root down to c, or null when c is not in the tree; the match
        // is by identity, not equals.
        TreePath res = recurPath(new TreePath(root), c);
        if (res == null) {
            return null;
        } else {
            Object[] objPath = res.getPath();
            // Copies into a Category[] so callers get a typed array, not Object[].
            return Arrays.copyOf(objPath, objPath.length, Category[].class);
        }
    }

    /**
     * Depth-first; the first path found is returned.
     */
    private TreePath recurPath(TreePath tp, Category searchedCat) {
        Category cat = (Category) tp.getLastPathComponent();
        
        if (cat == searchedCat) {
            return tp;
        }
        
        for (Category c : cat.subCategories) {
            TreePath res = recurPath(tp.pathByAddingChild(c), searchedCat);

            if (res != null) {
                return res;
            }
        }
        return null;
    }

    /**
     * Callbacks for traversePrefix; level is the depth, 1 for the root's direct children.
     */
    public interface CategoryVisitor {
        public void preVisitRoot(Category c);
        public void preVisitNode(Category c, int level);
        public void preVisitLeaf(Category c, int level);

        public void postVisitRoot(Category c);
        public void postVisitNode(Category c, int level);
        public void postVisitLeaf(Category c, int level);
    }
}
