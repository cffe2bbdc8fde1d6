/*
 * Renders FileNode rows with the file's name and an icon picked from the node's state. Folders
 * show pending, missing or normal. Files show missing, or compare their modification time with the
 * file of their peer node, so each side of a pair is drawn red when it is not older than the
 * other. Other values keep the default rendering from the superclass.
 */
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
	private ImageIcon pendingFolderIcon = Main.loadIcon("/images/folder_explore.png");

	public FileTreeCellRenderer() {
	}

	public final Component getTreeCellRendererComponent(
		JTree tree, Object value, boolean sel, boolean expanded,
		boolean leaf, int row, boolean hasFocus) {

		// The superclass call sets the colours and the default text and icon first, so values that
		// are not FileNodes still render normally.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		if (value instanceof FileNode) {
			FileNode fileNode = (FileNode) value;
			File file = (File) fileNode.getUserObject();
			String displayName = file.getName();
			// A filesystem root has an empty name, so its absolute path is shown instead.
			if (displayName.equals(""))
				displayName = file.getAbsolutePath();
			setText(displayName);

			if (fileNode.isDirectory()) {
				if (fileNode.isPending()) {
					setIcon(pendingFolderIcon);
				} else if (!file.exists()) {
					setIcon(missingFolderIcon);
				} else {
					setIcon(folderIcon);
				}
			} else {
				if (!file.exists()) {
					setIcon(missingPageIcon);
				} else {
					// Relies on the peer link that NodePair sets on both nodes of a pair.
					FileNode peer = fileNode.getPeerNode();
					File peerFile = (File) peer.getUserObject();
					if (!peerFile.exists()) {
						setIcon(pageIcon);
					} else {
						// Equal times fall to the red icon: with times 1000 here and 2000 on the
						// peer the plain page is shown, but 2000 against 1000, or 1000 against
						// 1000, shows the red one.
						if (file.lastModified() < peerFile.lastModified()) {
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
