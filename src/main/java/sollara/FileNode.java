package sollara;

import java.io.File;
import java.util.Date;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public final class FileNode extends AbstractMutableTreeTableNode {

  /** header titles */
  public static String[] columnNames = new String[]
      {"Name", "Size", "Date Modified"};
  private FileNode parentNode;
  private boolean include;
  private boolean pending;

  public FileNode(String path) {
    this(new File(path));
  } // public FileNode(String path)

  public FileNode(File file) {
    super(file);

    File[] folders;
    if (file.exists()) {
      folders = file.listFiles();
      if (folders != null) {
        this.include = true;
        this.pending = true;
      } // if
    } // if
  } // public FileNode(File file)

  public final void setInclude(boolean include) {
    File file = (File) this.getUserObject();
    if (!file.exists()) {
      this.include = include;
    } // if
  } // public final void setInclude(boolean include)

  public final boolean isInclude() {
    return this.include;
  } // public final boolean isInclude()

  public final void clearPending() {
    this.pending = false;
  }

  public final synchronized boolean isPending() {
    return this.pending;
  }

  public final void setParentNode(FileNode parentNode) {
    this.parentNode = parentNode;
  }

  public final FileNode getParentNode() {
    return this.parentNode;
  }

  public final Object getValueAt(int column) {
    File fSource = (File) getUserObject();
    File[] children;

    switch (column) {
      case 0:
        return fSource;
      case 1:
        if (fSource.exists()) {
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
