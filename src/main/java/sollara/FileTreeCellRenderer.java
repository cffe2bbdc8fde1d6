package sollara;

import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

final class FileTreeCellRenderer extends DefaultTreeCellRenderer {

	private ImageIcon pageIcon = Main.loadIcon("/images/page.png");
	private ImageIcon changedPageIcon = Main.loadIcon("/images/page_red.png");
	private ImageIcon missingPageIcon = Main.loadIcon("/images/page_delete.png");
	private ImageIcon folderIcon = Main.loadIcon("/images/folder.png");
	private ImageIcon missingFolderIcon = Main.loadIcon("/images/folder_delete.png");
	private ImageIcon expandedFolderIcon = Main.loadIcon("/images/folder_explore.png");

	public FileTreeCellRenderer() {
	}

	public final Component getTreeCellRendererComponent(
		JTree tree, Object value, boolean sel, boolean expanded,
		boolean leaf, int row, boolean hasFocus) {

		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		if (value instanceof FileNode) {
			FileNode fileNode = (FileNode) value;
			File selectedFile = (File) fileNode.getUserObject();
			String displayName = ((File) fileNode.getUserObject()).getName();
			if (displayName.equals(""))
				displayName = ((File) fileNode.getUserObject()).getAbsolutePath();
			setText(displayName);

			if (fileNode.isInclude()) {
				if (fileNode.isPending()) {
					setIcon(expandedFolderIcon);
				} else if (!selectedFile.exists()) {
					setIcon(missingFolderIcon);
				} else {
					setIcon(folderIcon);
				}
			} else {
				if (!selectedFile.exists()) {
					setIcon(missingPageIcon);
				} else {
					FileNode parent = fileNode.getParentNode();
					File parentFile = (File) parent.getUserObject();
					if (!parentFile.exists()) {
						setIcon(pageIcon);
					} else {
						if (selectedFile.lastModified() < parentFile.lastModified()) {
							setIcon(pageIcon);
						} else {
							setIcon(changedPageIcon);
						}
					}
				}
			}
		}

		return this;

    }

}
