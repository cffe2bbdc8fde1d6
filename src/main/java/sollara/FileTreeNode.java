/*
 * A tree-table node for one file-system path that shows its name and an editable exclude flag.
 * Children are loaded lazily the first time isLeaf is called, one node per entry accepted by
 * directoryFilter; a path that does not exist gets a single placeholder child instead.
 */
package sollara;

import java.io.File;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public final class FileTreeNode extends AbstractMutableTreeTableNode {
    /**
     * Column 0 is the name and column 1 the exclude flag; getColumnCount follows this array's
     * length.
     */
    public static String[] columnNames = {"Name", "Exclude"};
    private static DirectoryFilter directoryFilter = new DirectoryFilter();
    
    private boolean excluded;
    private boolean childrenLoaded;
    
    public FileTreeNode() {
        // The default node wraps the file-system separator path, for example "/" on Unix.
        this(File.separator);
    }
    
    public FileTreeNode(final String fileName) {
        this(new File(fileName));
    }
    
    private FileTreeNode(final File f) {
        super(f);
    }
    
    public final boolean isExcluded() { return excluded; }

    public final Object getValueAt(final int column) {
        switch (column) {
            case 0:
                // getName gives only the last path element, so /home/docs shows as docs.
                return ((File) getUserObject()).getName();
            case 1:
                return excluded;
        }
        
        return null;
    }
    
    public final int getColumnCount() { return columnNames.length; }

    public static Class getColumnClass(final int column) {
        switch (column) {
            case 0:  return String.class;
            case 1:  return Boolean.class;
        }
        
        return Object.class;
    }

    public final boolean isEditable(final int column) {
        // Only column 1, the exclude flag, is changed by setValueAt.
        if(column > 0) return true;
        else return false;
    }

    public final void setValueAt(final Object aValue, final int column) {
        // Other columns are ignored; a value that is not a Boolean throws ClassCastException.
        if(column == 1) excluded = ((Boolean) aValue).booleanValue();
    }

    public final boolean isLeaf() {
        if(!childrenLoaded) {
            // Set before listing, so each node lists its directory at most once, even when the
            // listing is empty or fails.
            childrenLoaded = true;
            File f = (File) getUserObject();
            if(f.exists()) {
                File[] children = f.listFiles(directoryFilter);
                // A null listing, as for an unreadable directory, leaves the node a leaf.
                if (children != null) {
                    for (int i=0; i < children.length; i++) {
                        this.add(new FileTreeNode(children[i]));
                    }
                }
            } else {
                FileTreeNode stop = new FileTreeNode("Stop - Directory not found");
                stop.childrenLoaded = true; // the placeholder itself is a leaf
                this.add(stop);
            }
        }
        
        return super.isLeaf();
    }
}
