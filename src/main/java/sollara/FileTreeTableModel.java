/*
 * Tree-table model whose column names and column classes both come from FileTreeNode, so headers
 * and cell types stay aligned.
 */
package sollara;

import java.util.Arrays;

import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

public final class FileTreeTableModel extends DefaultTreeTableModel {

    public FileTreeTableModel() {
        // Without an argument, roots the model at a new default FileTreeNode.
        this(new FileTreeNode());
    }

    public FileTreeTableModel(FileTreeNode root) {
        super(root, Arrays.asList(FileTreeNode.columnNames));
    }

	public final Class getColumnClass(int column) {
		return FileTreeNode.getColumnClass(column);
	}

}
