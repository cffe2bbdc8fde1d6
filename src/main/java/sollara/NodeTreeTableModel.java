/*
 * Tree-table model rooted at a FileNode, taking its column names and per-column classes from
 * FileNode.
 */
package sollara;

import java.util.Arrays;

import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

public final class NodeTreeTableModel extends DefaultTreeTableModel {

    public NodeTreeTableModel(FileNode node) {
        super(node, Arrays.asList(FileNode.columnNames));
    }

	public final Class getColumnClass(int column) {
		return FileNode.getColumnType(column);
	}

}
