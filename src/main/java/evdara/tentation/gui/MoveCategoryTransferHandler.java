/*
 * Lets a JTree of categories move one category by drag and drop. A drag wraps the selected
 * TreePath in a Trans, and a drop passes that old path, the target parent path and a child index
 * to Models.moveCategory. Drops that land outside every node are refused, and so are imports that
 * are not drops.
 */
package evdara.tentation.gui;

import evdara.tentation.data.Category;
import evdara.tentation.models.Models;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class MoveCategoryTransferHandler extends TransferHandler
{
    private final Models models;

    public MoveCategoryTransferHandler(Models models)
    {
        this.models = models;
    }

    public static class Trans implements Transferable
    {
        /**
         * The JVM-local object reference MIME type hands over the TreePath object itself within
         * the same process, with no serialization.
         */
        public static final DataFlavor FLAVOR;

        static
        {
            DataFlavor df = null;
            try
            {
                df = new DataFlavor("application/x-java-jvm-local-objectref;class=" + TreePath.class.getName());

            } catch (ClassNotFoundException ex)
            {
                // TreePath is already loaded by the expression above, so this lookup is not
                // expected to fail; the AssertionError signals that it did.
                throw new AssertionError();
            }
            FLAVOR = df;
        }
        private final TreePath data;

        public Trans(TreePath path)
        {
            this.data = path;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[]
            {
                FLAVOR
            };
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return FLAVOR.match(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
        {
            return data;
        }
    }

    @Override
    public int getSourceActions(JComponent c)
    {
        // Only MOVE is offered, so a drag never duplicates a category.
        return MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c)
    {
        JTree tree = (JTree) c;
        // The lead selection path is the most recently selected row, so only one category is
        // dragged even when several are selected.
        TreePath tp = tree.getSelectionModel().getLeadSelectionPath();

        return new Trans(tp);
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action)
    {
    }

    @Override
    public boolean importData(TransferSupport support)
    {
        if (!canImport(support)) // a paste (ctrl V) has no drop location
        {
            return false;
        }
        Transferable trans = support.getTransferable();
        try
        {
            TreePath oldPath = (TreePath) trans.getTransferData(Trans.FLAVOR);
            JTree.DropLocation loc = (JTree.DropLocation) support.getDropLocation();

            // A null path means the drop fell outside every node, so there is no parent to move
            // into.
            if (loc.getPath() == null)
            {
                return false;
            }

            int pos = loc.getChildIndex();
            if (pos == -1) // Dropped onto a category itself: append as last child.
            {
                Category newParent = (Category) loc.getPath().getLastPathComponent();
                // A parent with 3 subcategories gives newPos 3, one past its last child; the cast
                // above requires every tree node to be a Category.
                int newPos = newParent.subCategories.size();

                return models.moveCategory(oldPath, loc.getPath(), newPos);
            } else
            {
                // Otherwise the index is the gap between the children of the drop path where the
                // category should land, passed on unchanged.
                return models.moveCategory(oldPath, loc.getPath(), pos);
            }
        } catch (UnsupportedFlavorException ex)
        {
            return false;
        } catch (IOException ex)
        {
            return false;
        }
    }

    @Override
    public boolean canImport(TransferSupport support)
    {
        return support.isDrop();
    }
}
