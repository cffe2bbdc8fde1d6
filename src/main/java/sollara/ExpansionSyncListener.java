/*
 * Mirrors expanding and collapsing from one tree table of the panel onto the other, translating
 * each path through panel.getPeerPath.
 */
package sollara;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

import org.jdesktop.swingx.JXTreeTable;

final class ExpansionSyncListener implements TreeExpansionListener {
    private JXTreeTable sourceTable;
    private JXTreeTable targetTable;
    private SyncPanel panel;
    
    public ExpansionSyncListener(final SyncPanel panel, final JXTreeTable sourceTable) {
        this.panel = panel;
        this.sourceTable = sourceTable;
        
        // The right tree is the target only when the source is the left tree; any other source
        // maps to the left tree.
        if(this.sourceTable == panel.leftTree) this.targetTable = panel.rightTree;
        else this.targetTable = panel.leftTree;
    }
    
    public final void treeExpanded(final TreeExpansionEvent treeExpansionEvent) {
        // The event's path belongs to the source tree, so it must be mapped before it is applied
        // to the target.
        targetTable.expandPath(panel.getPeerPath(treeExpansionEvent.getPath()));
    }

    public final void treeCollapsed(final TreeExpansionEvent treeExpansionEvent) {
        targetTable.collapsePath(panel.getPeerPath(treeExpansionEvent.getPath()));
    }
}
