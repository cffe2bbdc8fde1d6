/*
 * Wraps a File as a node of a SwingX tree table and computes three column values from the
 * filesystem on every read: the file itself, a byte size or entry count, and the last-modified
 * date. A node counts as a directory when listFiles returns non-null at construction, and such a
 * node also starts pending until clearPending is called. A peer node reference links the node to a
 * counterpart that callers set and read.
 */
package sollara;

import java.io.File;
import java.util.Date;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public final class FileNode extends AbstractMutableTreeTableNode {

  /** header titles */
  public static String[] columnNames = new String[]
      {"Name", "Size", "Date Modified"};
  private FileNode peerNode;
  private boolean directory;
  private boolean pending;

  public FileNode(String path) {
    this(new File(path));
  } // public FileNode(String path)

  public FileNode(File file) {
    super(file);

    File[] folders;
    // Directory status is decided once here, so a folder created after construction keeps the flag
    // false unless setDirectory changes it.
    if (file.exists()) {
      folders = file.listFiles();
      if (folders != null) {
        this.directory = true;
        this.pending = true;
      } // if
    } // if
  } // public FileNode(File file)

  public final void setDirectory(boolean directory) {
    File file = (File) this.getUserObject();
    // Existing paths keep the flag the constructor chose; only a missing file, whose kind cannot
    // be probed, takes the caller's value.
    if (!file.exists()) {
      this.directory = directory;
    } // if
  } // public final void setDirectory(boolean directory)

  public final boolean isDirectory() {
    return this.directory;
  } // public final boolean isDirectory()

  public final void clearPending() {
    this.pending = false;
  }

  public final synchronized boolean isPending() {
    return this.pending;
  }

  public final void setPeerNode(FileNode peerNode) {
    this.peerNode = peerNode;
  }

  public final FileNode getPeerNode() {
    return this.peerNode;
  }

  public final Object getValueAt(int column) {
    File fSource = (File) getUserObject();
    File[] children;

    switch (column) {
      case 0:
        return fSource;
      case 1:
        if (fSource.exists()) {
          // For a directory the size column holds its entry count rather than bytes, so a folder
          // with 3 entries shows 3, and a folder that cannot be listed shows null.
          if (fSource.isDirectory()) {
            children = fSource.listFiles();
            if (children == null) {
              return null;
            } else {
              return children.length;
            } // if
          } else {
            return fSource.length();
          } // if
        } else {
          return null;
        } // if
      case 2:
        if (fSource.exists()) {
          return new Date(fSource.lastModified());
        } else {
          return null;
        } // if
      default:
        return null;
    } // switch
  } // public final Object getValueAt(int column)

  public final int getColumnCount() {
    return FileNode.columnNames.length;
  } // public final int getColumnCount()

  public static Class getColumnType(int column) {
    switch (column) {
      case 0:
        return File.class;
      case 1:
        return Long.class;
      case 2:
        return Date.class;
      default:
        return Object.class;
    } // switch
  } // public static Class getColumnType(int column)

  public final String toString() {
    File file = (File) getUserObject();
    return file.toString();
  } // public final String toString()

} // public final class FileNode extends AbstractMutableTreeTableNode
