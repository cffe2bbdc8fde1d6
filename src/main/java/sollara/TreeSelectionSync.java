/*
 * Keeps the selection of the panel's two tree tables in step: a listener on one table copies each
 * selection change to the other. The constructor picks the opposite table by identity, and
 * valueChanged asks the owner for the matching path on that side.
 */
package sollara;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jdesktop.swingx.JXTreeTable;

final class TreeSelectionSync implements TreeSelectionListener {

    private JXTreeTable sourceTable;
    private JXTreeTable targetTable;
    private SyncPanel owner;

    public TreeSelectionSync(SyncPanel owner, JXTreeTable sender) {
        this.owner = owner;
        this.sourceTable = sender;
        // Any sender other than the left tree is treated as the right one, so its target is the
        // left tree.
        if (this.sourceTable == owner.leftTree) {
            this.targetTable = owner.rightTree;
        } else {
            this.targetTable = owner.leftTree;
        }
    }

    public final void valueChanged(TreeSelectionEvent te) {
        if (te.getPaths() == null) {
            return;
        } else if (te.getPaths().length == 0) {
            return;
        } else if (!te.isAddedPath()) {
            this.targetTable.getTreeSelectionModel().clearSelection();
        } else {
            // The selection is replaced rather than extended, so the peer holds only the path
            // matching the first changed path.
            this.targetTable.getTreeSelectionModel().setSelectionPath(
                    this.owner.getPeerPath(te.getPath()));
        }
    }
} // TreeSelectionSync
