package sollara;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

import org.jdesktop.swingx.JXTreeTable;

final class ExpansionSyncListener implements TreeExpansionListener {
    private JXTreeTable sourceTable;
    private JXTreeTable targetTable;
    private SyncPanel s;
    
    public ExpansionSyncListener(final SyncPanel s, final JXTreeTable sourceTable) {
        this.s = s;
        this.sourceTable = sourceTable;
        
        if(this.sourceTable == s.leftTree) this.targetTable = s.rightTree;
        else this.targetTable = s.leftTree;
    }
    
    public final void treeExpanded(final TreeExpansionEvent treeExpansionEvent) {
        targetTable.expandPath(s.getPeerPath(treeExpansionEvent.getPath()));
    }

    public final void treeCollapsed(final TreeExpansionEvent treeExpansionEvent) {
        targetTable.collapsePath(s.getPeerPath(treeExpansionEvent.getPath()));
    }
}
