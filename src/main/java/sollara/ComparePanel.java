/*
 * Shows two directory trees side by side, each with a checkbox column for excluding a directory,
 * above a field of semicolon-separated file patterns that a preset combo box can extend. The panel
 * listens to both tree models. When a node's exclude flag changes, its absolute path is added to
 * or removed from excludedPaths, and the node at the same relative path under the other root gets
 * the same flag. Both roots, the excluded paths and the filter text are serialized by saveTo and
 * read back by the File constructor, which then reapplies each excluded path to whichever tree
 * contains it.
 */
package sollara;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;

public final class ComparePanel extends JPanel implements TreeModelListener {
    /**
     * Roots of the two trees; the relative paths used to pair nodes across trees are taken against
     * these.
     */
    private String leftPath;
    private String rightPath;
    /**
     * Absolute paths of excluded directories from either tree, kept in step with the checkbox
     * column and serialized as is.
     */
    private HashSet excludedPaths;
    private String filterText;
    /**
     * Target of save(); set by the File constructor and by each successful saveTo, null for a
     * panel built from two paths.
     */
    private File file;
    private ImageIcon folderIcon;
    private TreeTableModel leftModel;
    private TreeTableModel rightModel;
    JComboBox filterCombo;
    private JLabel filterLabel;
    JTextField filterField;
    private JScrollPane leftScroll;
    private JTextField leftPathField;
    private JXTreeTable leftTable;
    private JScrollPane rightScroll;
    private JTextField rightPathField;
    private JXTreeTable rightTable;

    public ComparePanel(String leftPath, String rightPath) {
        this.leftPath = leftPath;
        this.rightPath = rightPath;
        excludedPaths = new HashSet();
        this.file = null;

        folderIcon = Main.loadIcon("/images/folder.png");

        leftModel = new FileTreeTableModel(new FileTreeNode(leftPath));
        leftModel.addTreeModelListener(this);
        rightModel = new FileTreeTableModel(new FileTreeNode(rightPath));
        rightModel.addTreeModelListener(this);
        // buildLayout creates the path and filter fields, so it must run before they are filled
        // in.
        buildLayout();

        leftPathField.setText(leftPath);
        leftPathField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        rightPathField.setText(rightPath);
        rightPathField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
    }

    public ComparePanel(File file) {
        try (FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis)) {
            // Files written by saveTo start with Integer 1; a file whose first object is not an
            // Integer is treated as version 0, where that first object is already the left path.
            Object obj = ois.readObject();

            // check if it is an integer for new file format
            int version = 0;
            if(obj instanceof Integer) {
                version = ((Integer) obj).intValue();
            }

            // read paths
            if(version == 0) {
                leftPath = (String) obj;
            } else {
                leftPath = (String) ois.readObject();
            }
            rightPath = (String) ois.readObject();
            // The set comes back exactly as saved, so it may hold paths from both roots.
            excludedPaths = (HashSet) ois.readObject();
            // read filters
            if(version == 0) {
                // Version-0 files carry no filter, so the field starts empty.
                filterText = "";
            } else {
                filterText = (String) ois.readObject();
            }

            this.file = file;
            folderIcon = Main.loadIcon("/images/folder.png");
            leftModel = new FileTreeTableModel(new FileTreeNode(leftPath));
            leftModel.addTreeModelListener(this);
            rightModel = new FileTreeTableModel(new FileTreeNode(rightPath));
            rightModel.addTreeModelListener(this);
            buildLayout();
            
            leftPathField.setText(leftPath);
            leftPathField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            rightPathField.setText(rightPath);
            rightPathField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            
            // Each saved path is looked up first in the left tree, and in the right only if absent
            // there; a path found in neither stays in the set but marks no node.
            for (Iterator pathIt = excludedPaths.iterator(); pathIt.hasNext(); ) {
                String path = (String) pathIt.next();
                FileTreeNode node;
                
                // With the flag false, findNode uses the path as given and walks down from the
                // root, loading children on the way.
                if((node = findNode(leftModel, path, false)) != null) {
                    leftModel.setValueAt(new Boolean(true), node, 1);
                } else if ((node = findNode(rightModel, path, false)) != null) {
                    rightModel.setValueAt(new Boolean(true), node, 1);
                }
            }
            
            filterField.setText(filterText);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, from a missing file to a wrong cast in an unexpected format, ends
            // construction with IllegalArgumentException carrying the cause.
            throw new IllegalArgumentException("Cannot open " + file, ex);
        }
    }

    /**
     * Returns the live set itself, so changes made by callers also change what is saved.
     */
    public final HashSet getExcludedPaths() { return excludedPaths; }

    public final String getLeftPath() { return leftPath; }

    public final String getRightPath() { return rightPath; }

    public final String[] getFilters() {
        // Also stores the trimmed text in filterText, as saveTo does.
        filterText = filterField.getText().trim();

        // Empty text yields null rather than an empty array; otherwise "*.tmp;*.db" gives
        // {"*.tmp", "*.db"}, and "a;;b" gives an empty middle entry.
        if(filterText.equals("")) {
            return null;
        } else {
            return filterText.split(";");
        }
    }

    public final boolean save() {
        // Writes to the file last opened or saved.
        return saveTo(file);
    }

    public final boolean saveTo(final File file) {
        try {
            final FileOutputStream fos = new FileOutputStream(file);
            final ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Writes the version-1 layout in the order the File constructor reads it: Integer 1,
            // left path, right path, excluded set, filter text. A change to this order must be
            // made on both sides.
            oos.writeObject(new Integer(1));
            oos.writeObject(leftPath);
            oos.writeObject(rightPath);
            oos.writeObject(excludedPaths);
            filterText = filterField.getText().trim();
            oos.writeObject(filterText);
            oos.close();
            // The file is remembered only after the whole write succeeded, so a failed saveTo
            // leaves save() pointing at the previous file.
            this.file = file;
            return true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Failures are printed and reported only through the false result.
        return false;
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void buildLayout() {
        // Creates every child component; both constructors rely on the fields assigned here.
        rightScroll = new JScrollPane();
        rightTable = new JXTreeTable();
        leftScroll = new JScrollPane();
        leftTable = new JXTreeTable();
        leftPathField = new JTextField();
        rightPathField = new JTextField();
        filterLabel = new JLabel();
        filterField = new JTextField();
        filterCombo = new JComboBox();

        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        // The same folder icon is used for closed, open and leaf nodes.
        rightTable.setClosedIcon(folderIcon);
        rightTable.setLeafIcon(folderIcon);
        rightTable.setOpenIcon(folderIcon);
        rightTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rightTable.setTreeTableModel(rightModel);
        rightScroll.setViewportView(rightTable);
        leftTable.setClosedIcon(folderIcon);
        leftTable.setLeafIcon(folderIcon);
        leftTable.setOpenIcon(folderIcon);
        leftTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        leftTable.setTreeTableModel(leftModel);
        leftScroll.setViewportView(leftTable);
        leftPathField.setBackground(Color.WHITE);
        leftPathField.setEditable(false);
        leftPathField.setFont(new Font("Tahoma", Font.BOLD, 11));
        rightPathField.setBackground(Color.WHITE);
        rightPathField.setEditable(false);
        rightPathField.setFont(new Font("Tahoma", Font.BOLD, 11));
        filterLabel.setText("Exclude Files:");
        // Entry 0 is a prompt, not a pattern; filterComboActionPerformed ignores it.
        filterCombo.setModel(new DefaultComboBoxModel(
                new String[]{
                    "<Add a Filter>", "*.*~", "~$*.doc", "*.tmp;*.temp",
                    "*.db", "thumbs.db;ehthumbs*.db",
                    "*.jpg;*.jpeg", "img*.jpg;dsc*.jpg",
                    "*.gif;*.png;*bmp", "*.mpg;*.avi"}));
        filterCombo.addActionListener(new TargetActionListener(this));

        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Two columns, each a path field over its tree, sit above a row holding the label, the
        // pattern field and the preset combo; the trees and the pattern field take up any extra
        // width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(leftScroll, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
                        .addComponent(leftPathField, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(rightScroll, GroupLayout.DEFAULT_SIZE, 197, Short.MAX_VALUE)
                        .addComponent(rightPathField, GroupLayout.DEFAULT_SIZE, 197, Short.MAX_VALUE)))
                .addGroup(layout.createSequentialGroup()
                    .addComponent(filterLabel)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(filterField, GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(filterCombo, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))
        );
        // Vertically, the path fields come first, then the trees, which take any extra height,
        // then the filter row after a 5-pixel gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(leftPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(rightPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(rightScroll, 0, 0, Short.MAX_VALUE)
                        .addComponent(leftScroll, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE))
                    .addGap(5, 5, 5)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(filterLabel)
                        .addComponent(filterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(filterCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );
    }
    // </editor-fold>

    public final void treeNodesChanged(final TreeModelEvent treeModelEvent) {
        // The source tells which tree changed; the other model is the one to update.
        final Object source = treeModelEvent.getSource();
        // Only the first changed child of the event is mirrored.
        final FileTreeNode node = (FileTreeNode) (treeModelEvent.getChildren()[0]);
        FileTreeNode match;
        String path = null;
        String relPath = null;
        TreeTableModel model = null;

        if(node == null) return;
        
        // excludedPaths stores absolute paths, while matching in the peer uses the path relative
        // to the source root.
        path = ((File) node.getUserObject()).getAbsolutePath();

        if(source == leftModel) {
            relPath = relativePath(leftPath, path);
            model = rightModel;
        } else if(source == rightModel) {
            relPath = relativePath(rightPath, path);
            model = leftModel;
        }
        
        // An event from neither model, or for a node outside its root, changes nothing.
        if(relPath == null) return;

        if(node.isExcluded()) {
            excludedPaths.add(path);
        } else {
            excludedPaths.remove(path);
        }

        // The relative path is resolved under the peer root: with left root /a and right root /b,
        // node /a/x/y gives x/y and looks for /b/x/y; if no such peer node exists, nothing is
        // mirrored.
        if((match = findNode(model, relPath, true)) != null) {
            boolean chosenExcluded = ((Boolean) model.getValueAt(match, 1)).booleanValue();

            // Setting only on a difference means that, if the peer's change notifies this listener
            // in turn, the exchange stops once both flags agree.
            if(chosenExcluded != node.isExcluded()) {
                model.setValueAt(Boolean.valueOf(node.isExcluded()), match, 1);
            }
        }
    }

    public final void treeNodesInserted(final TreeModelEvent treeModelEvent) {
        // Insertions, removals and structure changes are only printed.
        System.out.println(treeModelEvent);
    }

    public final void treeNodesRemoved(final TreeModelEvent treeModelEvent) {
        System.out.println(treeModelEvent);
    }

    public final void treeStructureChanged(final TreeModelEvent treeModelEvent) {
        System.out.println(treeModelEvent);
    }

    /**
     * Returns a directory-separator-based relative path from the given paths
     * <br />Examples:<br />
     * <code>relativePath("/my/path", "/my/path") == ""</code><br />
     * <code>relativePath("/my/path", "/my/path/to/child") == "to/child"</code>
     */
    private static String relativePath(String rPath, String cPath) {
        if(cPath.equals(rPath)) return "";

        // Adding the separator keeps a sibling with a longer name from matching: against
        // /my/pathX, the root /my/path becomes /my/path/, which is not a prefix, so the result is
        // null.
        if(!rPath.endsWith(File.separator)) rPath += File.separator;

        if(cPath.startsWith(rPath)) {
            return cPath.substring(rPath.length());
        }

        // Null marks a path outside the root.
        return null;
    }

    private static FileTreeNode findNode(final TreeTableModel model, String path,
                                         final boolean absolutePath) {
        FileTreeNode node = (FileTreeNode) model.getRoot();
        FileTreeNode match = null;

        // With the flag set, an empty relative path names the root itself.
        if(path.equals("") && absolutePath) return node; // it is root (!)

        // 'path' relative to model's root node
        if(absolutePath) {
            // make sure the root path ends with a separator
            String rootPath = ((File) node.getUserObject()).getAbsolutePath();
            // Example: root /b and path x/y become /b/x/y; the separator test avoids doubling it
            // for a root such as /.
            if(!rootPath.endsWith(File.separator)) {
                rootPath += File.separator;
            }

            path = rootPath + path;
        }

        // Walks down one level at a time: each level's children are scanned for an exact match, or
        // for the one whose path plus separator prefixes the target, which becomes the next level.
        boolean expand = false; // start path in root node
        do {
            expand = false;
            // isLeaf loads a node's children on its first call, so the walk also populates the
            // levels it passes.
            if(node.isLeaf()) break;

            for(int i=0; i < node.getChildCount(); i++) {
                FileTreeNode child = (FileTreeNode) node.getChildAt(i);
                String cPath = ((File) child.getUserObject()).getAbsolutePath();

                // A match leaves expand false and ends the loop; a level with neither a match nor
                // a prefix also ends it, returning null.
                if(path.equals(cPath)) { // found it
                    match = child;
                    break;
                }

                // check whether cPath is a parent directory of 'path' => expand
                if(!cPath.endsWith(File.separator)) {
                    cPath += File.separator;
                }

                // Trace for /b/x/y: child /b/x becomes /b/x/ and prefixes it, so the walk
                // descends; among its children /b/x/y is equal and is returned.
                if(path.startsWith(cPath)) { // found parent node to expand
                    expand = true;
                    node = child;
                    break;
                }
            }

        } while(expand);

        return match;
    }

    // appends the chosen filter preset to the exclude field
    void filterComboActionPerformed(final ActionEvent evt) {
        // Index 0 is the prompt entry and adds nothing.
        int selectedIndex = filterCombo.getSelectedIndex();
        if(selectedIndex != 0) {
            String text = filterField.getText().trim();
            // A separator is added only when there is text not already ending in one: "*.db" plus
            // the preset "*.tmp;*.temp" gives "*.db;*.tmp;*.temp".
            if(!text.equals("") && !text.endsWith(";")) {
                text += ";";
            }
            filterField.setText(text + filterCombo.getSelectedItem());
        }
    }
}
