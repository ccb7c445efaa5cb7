/*
 * Lets a JList of articles reorder its own rows by drag and drop. A drag packs the selected row
 * indices into a Trans, and a drop passes those indices and the drop index to
 * Models.moveArticlesInCurrentCategory. Only drops are accepted, and only moves are offered.
 */
package evdara.tentation.gui;

import evdara.tentation.models.Models;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class MoveArticleTransferHandler extends TransferHandler
{
    private final Models models;

    public MoveArticleTransferHandler(Models models)
    {
        this.models = models;
    }

    /**
     * Holds list positions, not article ids, so the data only means something for the list it came
     * from.
     */
    public static class Trans implements Transferable
    {
        public static final DataFlavor FLAVOR = new DataFlavor(int[].class, "Integer Array");
        private final int[] data;

        public Trans(int[] articles)
        {
            this.data = articles;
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
        // Because only MOVE is offered, a drag never copies articles.
        return MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c)
    {
        // The handler must be installed on a JList; with any other component this cast fails.
        JList list = (JList) c;
        // JList returns the selected indices in ascending order.
        int[] selected = list.getSelectedIndices();

        return new Trans(selected);
    }

    /**
     * Left empty because importData performs the whole reorder, so nothing needs removing from the
     * source afterwards.
     */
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
            int[] selected = (int[]) trans.getTransferData(Trans.FLAVOR);
            JList.DropLocation loc = (JList.DropLocation) support.getDropLocation();
            // The index is the gap where the drop landed, counted in the list as it stands before
            // the move; dropping above the first row gives 0.
            int pos = loc.getIndex();

            return models.moveArticlesInCurrentCategory(selected, pos);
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
