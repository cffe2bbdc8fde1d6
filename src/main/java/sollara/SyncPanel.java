/*
 * Shows two directory trees side by side in tree tables and lets the user copy or delete entries
 * so that one side matches the other. The constructor builds a FileNode root and a model for each
 * path, lays out the panel, and then submits a compare worker for the root pair to a cached thread
 * pool. createWorker counts each worker in a synchronized pending counter that decrementPending
 * lowers. The arrow buttons reach syncSelected through actionPerformed; it checks that the two
 * selections are peers, confirms through dialogs, copies or deletes, and then removes the handled
 * nodes from both models. Directory pairs go to autoSyncPaths, which autoSyncRoots also runs from
 * the roots, and all messages go to the log pane that initComponents creates.
 */
package sollara;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

// Implements a custom UI for directory synching.
public final class SyncPanel extends JPanel implements ActionListener
{	
    // Shared data variables
	private String leftPath;
	private String rightPath;		
	
	/**
	 * Kept exactly as passed to the constructor; this class only stores it.
	 */
	HashSet excludedPaths;
	
	/**
	 * Built once from the ignore patterns given to the constructor.
	 */
	ExclusionFilter ignoreList;
	/**
	 * Expected to hold COMPARE_DATES (0), COMPARE_CONTENT (1) or COMPARE_MISSING (2); the
	 * constructor stores it without checking the range.
	 */
	int compareMethod;
	
	JProgressBar progressBar;
	Action action;
	
	/**
	 * Each model wraps one of the roots; syncSelected and autoSyncRoots remove handled nodes from
	 * these models, so handled entries disappear from both views.
	 */
	NodeTreeTableModel leftModel;
	NodeTreeTableModel rightModel;
	/**
	 * Cached pool that runs the compare workers; shutdown interrupts whatever is still running in
	 * it.
	 */
	ExecutorService executor;	
	/**
	 * Number of compare workers that have been created but not yet counted down; it is raised in
	 * createWorker and lowered through decrementPending, both under this object's lock.
	 */
	private int pendingCount;
	private int sleeping;
	
	private long lastScanTime = 0;
	/**
	 * One day in seconds (24 * 60 * 60 = 86,400); syncSelected multiplies it by 1000 to compare it
	 * with millisecond timestamps.
	 */
	private long timestampToleranceSeconds = 24 * 60 * 60;
	
	public static int COMPARE_DATES = 0;
	public static int COMPARE_CONTENT = 1;
	public static int COMPARE_MISSING = 2;
	/**
	 * Directions are relative to the path pair given to autoSyncPaths: DIRECTION_LEFT only copies
	 * from the second path into the first, DIRECTION_RIGHT only copies from the first into the
	 * second, and DIRECTION_BOTH copies whatever is missing on either side.
	 */
	private static int DIRECTION_BOTH = 0;
	private static int DIRECTION_LEFT = 1;
	private static int DIRECTION_RIGHT = 2;
	/**
	 * Roots of both trees; they are also paired as the first NodePair handed to a compare worker.
	 */
	private FileNode leftRoot;
	private FileNode rightRoot;
	
	/**
	 * Order matters here: the models need the roots, initComponents needs the models and the path
	 * strings, and the first worker is submitted only after the trees and the log pane exist.
	 */
	public SyncPanel(String leftPath, String rightPath, HashSet excludedPaths, 
			String[] ignorePatterns, int compareMethod, JProgressBar progressBar, Action action)
	{
		this.leftPath = leftPath;
		this.rightPath = rightPath;
		this.excludedPaths = excludedPaths;
		this.ignoreList = new ExclusionFilter(ignorePatterns);
		this.compareMethod = compareMethod;
		
		this.progressBar = progressBar;
		this.action = action;
		
		this.leftRoot = new FileNode(leftPath);
		this.rightRoot = new FileNode(rightPath);
		
		this.leftModel = new NodeTreeTableModel(leftRoot);
		this.rightModel = new NodeTreeTableModel(rightRoot);
		
		initComponents();
		
		// createWorker raises the pending count before submission, so getPending reads at least 1
		// from the moment the constructor returns until decrementPending is called for the root
		// worker.
		this.executor = Executors.newCachedThreadPool();
		NodePair startingPair = new NodePair(leftRoot, rightRoot);
		SwingWorker dcWorker = createWorker(startingPair);
		dcWorker.addPropertyChangeListener(new ProgressListener(this));
		
		executor.submit(dcWorker);
	}

	/**
	 * shutdownNow interrupts running workers, drops queued ones, and makes the pool refuse any
	 * later submissions.
	 */
	public final void shutdown()
	{
		executor.shutdownNow();
	}
	
	private synchronized void incrementPending()
	{
		pendingCount++;
	}
	
	final synchronized void decrementPending()
	{
		pendingCount--;		
	}
	
	final synchronized int getPending()
	{
		return pendingCount;		
	}
	
	// Seconds a compare worker pauses before each entry
	final synchronized int getSleeping()
	{
		return sleeping;
	}
	
	/**
	 * Files of different lengths return false without either file being opened. Otherwise both
	 * streams are read one byte at a time through buffers, stopping at the first byte that
	 * differs; because the lengths match, the left stream reaching -1 means the right one has as
	 * well. Any IOException is logged in red and reported as not equal.
	 */
	final boolean filesEqual(File fileLeft, File fileRight)
	{
		if (fileLeft.length() != fileRight.length()) return false;
		
		boolean result = true;
		try (BufferedInputStream left = new BufferedInputStream (new FileInputStream(fileLeft));
			BufferedInputStream right = new BufferedInputStream (new FileInputStream(fileRight)))
		{
			int c;
			while ((c = left.read()) != -1)
			{
				if (c != right.read())
				{
					result = false;
					break;
				}
			}
		}
		catch (IOException e)
		{
			logError("IOException: " + e.getMessage());
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Counts the worker as pending when it is created, not when it is submitted, so a worker that
	 * is created but never submitted stays counted.
	 */
	final SwingWorker createWorker(NodePair pair)
	{
        FileNode nodeLeft = pair.first;
		FileNode nodeRight = pair.second;
        incrementPending();
		return new DirectoryCompareWorker(this, nodeLeft, nodeRight);
	}
	
	/**
	 * Walks upward from the given node and removes each node that has no children, is not pending
	 * and is not the root; it stops at the first node that fails any of those tests. Example: with
	 * root/a/b, where b just lost its last child and a holds only b, b is removed, then a, and the
	 * walk stops at root because root has no parent. The parent parameter is reused as the loop
	 * variable, and the condition assigns it only after isPending has passed.
	 */
	private void pruneEmptyParents(NodeTreeTableModel model, FileNode parent)
	{
		FileNode node = parent;
		
		// Stops at pending nodes and at the root
		while (!node.isPending() && (parent = (FileNode) node.getParent()) != null && node.getChildCount() == 0)
		{
			model.removeNodeFromParent(node);
			node = parent;
		}
	}
	
	// Drops a compared directory when nothing differing was found under it
	final void fixUpDirectory(NodeTreeTableModel model, FileNode node)
	{
		pruneEmptyParents(model, node);
	}
	
	/**
	 * Prunes depth first and leaves the given node itself in place. Children are visited from the
	 * last index down, so removing one does not shift the index of a child not yet visited. Every
	 * child that has no children after its own pass is removed; this includes file nodes as well
	 * as emptied directories. Pending state is not checked here.
	 */
	private void pruneEmptyChildren(NodeTreeTableModel model, FileNode node)
	{
		if (node.getChildCount() == 0) return;
		
		for (int i = node.getChildCount() - 1;i >= 0;i--)
		{
			FileNode child = (FileNode) node.getChildAt(i);
			pruneEmptyChildren(model, child);
			if (child.getChildCount() == 0)
				model.removeNodeFromParent(child);
		}
	}
	
    /**
     * Applies the selected entry of tree one to the peer entry of tree other; one is the source
     * and other is the destination, as actionPerformed passes them. What happens depends on which
     * side exists: a missing directory is copied, a directory pair is auto synced, a file is
     * copied or overwritten, and a file missing on the source side is deleted on the destination.
     * Afterwards the handled nodes leave both models and the selection moves on.
     */
    private void syncSelected(JXTreeTable one, JXTreeTable other)
    {
        TreePath pathOne = one.getTreeSelectionModel().getSelectionPath();
        TreePath pathOther = other.getTreeSelectionModel().getSelectionPath();
        // The next row is looked up before any node is removed, so newPath points at the entry
        // that followed the handled one.
        int row = one.getRowForPath(pathOne);
        TreePath newPath = one.getPathForRow(row + 1);

        // If either tree has no selection, a message dialog appears and nothing changes.
        if (pathOne == null || pathOther == null) {
            JOptionPane.showMessageDialog(this,
                    "First you have to select files to sync with!");
            return;
        }

        // Equal depth and equal names at every level below the root show that the two selections
        // are peers. Names are compared ignoring case when the os.name property starts with
        // Windows, and exactly otherwise.
        if (pathOne.getPathCount() != pathOther.getPathCount()) {
        	logError("Bug - uneven selection paths!");
            return;
        }
        
        // Ignore root path comparison since they are the same
        for (int i = 1; i < pathOne.getPathCount(); i++) {
            FileNode nodeLeft = (FileNode) pathOne.getPathComponent(i);
            FileNode nodeRight = (FileNode) pathOther.getPathComponent(i);
            String labelLeft = ((File) nodeLeft.getUserObject()).getName();
            String labelRight = ((File) nodeRight.getUserObject()).getName();
            int compareResult = 0;
            if (System.getProperty("os.name").startsWith("Windows"))
                compareResult = labelLeft.compareToIgnoreCase(labelRight);
            else
                compareResult = labelLeft.compareTo(labelRight);

            if (compareResult != 0) {
                logError("Bug - mismatched selection paths!");
                return;
            }
        }

        // Each node's user object is its File. A node can stand for a path that exists on one side
        // only, so the exists() checks below choose between copying, overwriting and deleting.
        FileNode last1 = (FileNode) pathOne.getLastPathComponent();
        FileNode last2 = (FileNode) pathOther.getLastPathComponent();
        FileNode parent1 = (FileNode) last1.getParent();
        FileNode parent2 = (FileNode) last2.getParent();
        File fileOne = (File) last1.getUserObject();
        File fileOther = (File) last2.getUserObject();
        NodeTreeTableModel modelOne = (NodeTreeTableModel) one
                .getTreeTableModel();
        NodeTreeTableModel modelOther = (NodeTreeTableModel) other
                .getTreeTableModel();

        // The source node's type decides the branch. A directory is refused while either side is
        // still pending.
        if (last1.isDirectory()) {
            if (last1.isPending() || last2.isPending()) {
                logError("Some children nodes are pending. Try it later!");
                return;
            }
            
            // A source directory that does not exist would mean deleting the destination
            // directory; that case is refused, so only single files are ever deleted here.
            if (!fileOne.exists()) {            	
            	logError("For safety purpose, deleting directory is not supported by this tool.");
            	logError("If you really want to delete a directory, you can manually do so using your system tools.");
            	return;
            } else if (fileOther.exists()) {
            	// Both directories exist; with no child nodes under the source there is nothing to
            	// hand to autoSyncPaths, so no dialog is shown.
            	if (last1.getChildCount() <= 0)
            	{
            		log("There is nothing to sync under!");
            		return;
            	}
                // Force user to choose a direction. Otherwise, the command is
                // considered as cancelled.
            	Object[] options = { "Sync in both directions", 
						"Sync left path from right", "Sync right path from left" };
                // showInputDialog returns the chosen option string, or null when the user cancels
                // or closes the dialog.
                String response = (String) JOptionPane.showInputDialog(
                        this, 
                        new Object[] { 
                        	"Auto sync may take some time depending on the amount of work!",
                            "How do you want to auto sync the two selected directories?" },
                        "Auto Sync Confirmation", 
                        JOptionPane.QUESTION_MESSAGE, 
                        null,
                        options, 
                        options[0]);

                // On cancel the source directory is expanded and row + 1 is selected; after
                // expansion that row is its first child, so the user can handle entries one at a
                // time.
                if (response == null) {
                    // Move selection to the next row when nothing happens.
                    one.expandPath(pathOne);
                    one.getSelectionModel().setSelectionInterval(row + 1,
                            row + 1);
                    return;
                }
                
                if (last1.isPending() || last2.isPending()) {
                    logError("Either left or right selected path has children pending. Try it later!");
                    return;
                }

                // The options name left and right by tree, but autoSyncPaths works on the pair
                // (one, other). Example: pressing the left arrow makes one the right tree;
                // choosing "Sync left path from right" then means copying from one into other,
                // which is DIRECTION_RIGHT for that pair.
                int nDirection = 0;
                if (response.equals(options[0])) {
                	nDirection = DIRECTION_BOTH;
				} else if (response.equals(options[1])) {
					if (one != leftTree)
						nDirection = DIRECTION_RIGHT;
					else
						nDirection = DIRECTION_LEFT;
				} else {
					if (one == leftTree)
						nDirection = DIRECTION_RIGHT;
					else
						nDirection = DIRECTION_LEFT;
				}
                autoSyncPaths(pathOne, pathOther, nDirection);

                // Not going to update new selection since it involves the whole tree
                newPath = null;
            } else {
                // The destination directory is missing, so the whole source directory is copied;
                // copyDirectory stops at its first failure and leaves whatever it has already
                // copied.
                log("Copying directory " + fileOne);
                if (!copyDirectory(fileOne, fileOther)) {
                    logError("Failed copying directory " + fileOne);
                    return;
                }
            }
        } else {
            // For files, whether the source exists decides between copy or overwrite on one hand
            // and deleting the destination on the other.
            if (fileOne.exists()) {
                if (fileOther.exists()) {
                    // An older source would replace newer data, so confirmation is needed; only OK
                    // (0) proceeds, and Cancel (1) or a closed dialog (-1) ends the command.
                    if (fileOne.lastModified() < fileOther.lastModified()) {
                        // Force user to allow overwrite. Otherwise, the command is considered
                        // as cancelled.
                        Object[] options = { "OK", "Cancel" };  
                        int response = JOptionPane.showOptionDialog(
                                        this,
                                        "Are you sure you want to overwrite the newer file "
                                            + fileOther.getName() + "?",
                                        "Overwriting file", 
                                        JOptionPane.OK_CANCEL_OPTION,
                                        JOptionPane.WARNING_MESSAGE, 
                                        null, 
                                        options, 
                                        options[1]);

                        if (response != 0) {
                            return;
                        }
                        log("Overwriting newer file with older file: "
                                + fileOther + " <- " + fileOne);
                    } else {
                        // A source that is newer by less than 86,400 * 1000 = 86,400,000 ms still
                        // asks. Example: a source modified two hours later gives 7,200,000 ms,
                        // below the limit, so the dialog appears; one modified three days later
                        // gives 259,200,000 ms and is copied without asking.
                        if ((fileOne.lastModified() - fileOther.lastModified()) < timestampToleranceSeconds * 1000) {
                            // Force user to allow overwrite. Otherwise, the command is considered
                            // as cancelled.
                            Object[] options = { "OK", "Cancel" };  
                            int response = JOptionPane
                                            .showOptionDialog(
                                                this,
                                                new Object[] {
                                                    "Source file does not appear to be that much newer.",
                                                    "Are you sure you want to overwrite this not much older file "
                                                    + fileOther.getName() + "?" },
                                                "Overwriting file", 
                                                JOptionPane.OK_CANCEL_OPTION,
                                                JOptionPane.WARNING_MESSAGE, null,
                                                options, 
                                                options[1]);

                            if (response != 0) {
                                return;
                            }
                        }
                        log("Overwriting older file with newer file: "
                                + fileOther + " <- " + fileOne);
                    }

                    {
                        // If two files appear to have the same size and
                        // possibly same content, prompt for copying or not.
                        boolean doNoCopy = false;
                        // Same length with different timestamps offers three choices: 0 compares
                        // content with filesEqual and skips the copy only when every byte matches,
                        // 2 skips outright, and 1 or a closed dialog (-1) falls through to
                        // copying.
                        if (fileOne.length() == fileOther.length()) {
                            Object[] options = { 
                                  "Copy with discretion",
                                  "Copy anyway", 
                                  "Do not copy" };
                            int response = JOptionPane.showOptionDialog(
                                            this,
                                            new Object[] {
                                                "Destination file may already be the exact copy of the source.",
                                                "They have the same size but different time stamps.",
                                                "It is known files copied between different types of file systems",
                                                "can have a slight skew of time stamps. It is also known some file",
                                                "systems lose track of daylight savings time on removable storage.",
                                                "Do you want to perform a discretionary copy only if they differ?"
                                             },
                                             "Discretionary Copy", 
                                             JOptionPane.YES_NO_CANCEL_OPTION,
                                             JOptionPane.WARNING_MESSAGE, null,
                                             options, 
                                             options[2]);
                            if (response == 0) {
                                if (filesEqual(fileOne, fileOther)) {
                                    doNoCopy = true;
                                    log("Already being exact copy: "
                                            + fileOne + " <-> " + fileOther);
                                }
                            } else if (response == 2) {
                                doNoCopy = true;
                            }
                        }
                        
                        if (!doNoCopy) {
                            // The destination is deleted first because copyFile refuses a
                            // destination that already exists.
                            if (!fileOther.delete()) {
                                logError("Failed deleting " + fileOther);
                                return;
                            }
                            if (!copyFile(fileOne, fileOther)) {
                                logError("Failed copying " + fileOne);
                                return;
                            }
                        } else {
                            log("Skip copying " + fileOne);
                        }                        
                    }
                } else {
                    // No destination exists, so this is a plain copy, which also carries over the
                    // source's modification time.
                    log("Copying file " + fileOne);
                    if (!copyFile(fileOne, fileOther)) {
                        logError("Failed copying " + fileOne);
                        return;
                    }
                }
            } else // deleting file
            {
                // Force user to allow deletion. Otherwise, the command is
                // considered as cancelled.
            	Object[] options = { "OK", "Cancel" };
                // The source file is missing, so the destination file is deleted once the user
                // confirms; only OK (0) proceeds.
                int response = JOptionPane.showOptionDialog(
                                this,
                                "Are you sure you want to delete "
                                    + fileOther.getName() + "?",
                                "Deleting file",
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.WARNING_MESSAGE, 
                                null, 
                                options, 
                                options[1]);

                if (response != 0) {
                    return;
                }
                log("Deleting file " + fileOther);
                if (!fileOther.delete()) {
                    logError("Failed deleting " + fileOther);
                    return;
                }
            }
        }

        // parent1 is null only when the selected node is a root.
        if (parent1 == null) { // the roots were synced as a whole, as Auto Sync does
            // The root must stay, so only the childless nodes below it are pruned.
            pruneEmptyChildren(modelOne, last1);
            pruneEmptyChildren(modelOther, last2);
        } else {
            // A handled entry below the root leaves both trees; then each ancestor it left empty
            // is pruned, stopping at pending nodes.
            modelOne.removeNodeFromParent(last1);
            modelOther.removeNodeFromParent(last2);

            pruneEmptyParents(modelOne, parent1);
            pruneEmptyParents(modelOther, parent2);
        }

        // Fall back to an earlier row when there is no next row to select
        while (newPath == null && row > 0) {
            // Example: with five rows and the last one (row 4) handled, row + 1 found no path;
            // after removal the loop steps back to row 3, which is now the last row. If no path is
            // found by row 0, newPath stays null.
            newPath = one.getPathForRow(--row);
        }
        
        one.getTreeSelectionModel().setSelectionPath(newPath);
    }
    
    /**
     * Recursively gives two peer directories the same entries by copying whatever is missing on
     * one side, limited by nDirection. It relies on the models holding peers at the same child
     * index in both trees, including nodes whose File does not exist on that side, so it walks the
     * models instead of listing the disks. Entries present on both sides are never overwritten:
     * directories recurse and files are only logged. A failed copy is logged and the loop goes on,
     * while a structural mismatch abandons the current level.
     */
    private void autoSyncPaths(TreePath pathOne, TreePath pathOther, int nDirection) {
        // This makes sure path selections on both trees are identical
        if (pathOne.getPathCount() != pathOther.getPathCount()) {
            logError("Bug - uneven auto sync paths!");
            return;
        }

        // Ignore root path comparison since they are the same
        for (int i = 1; i < pathOne.getPathCount(); i++) {
            FileNode nodeLeft = (FileNode) pathOne.getPathComponent(i);
            FileNode nodeRight = (FileNode) pathOther.getPathComponent(i);
            String labelLeft = ((File) nodeLeft.getUserObject()).getName();
            String labelRight = ((File) nodeRight.getUserObject()).getName();
            int compareResult = 0;
            if (System.getProperty("os.name").startsWith("Windows"))
                compareResult = labelLeft.compareToIgnoreCase(labelRight);
            else
                compareResult = labelLeft.compareTo(labelRight);

            if (compareResult != 0) {
            	logError("Bug - mismatched auto sync paths!");
                return;
            }
        }

        FileNode last1 = (FileNode) pathOne.getLastPathComponent();
        FileNode last2 = (FileNode) pathOther.getLastPathComponent();
        
        // Make sure they are both directories for auto synching
        if (last1.isDirectory() && last2.isDirectory()) {
            // With unequal child counts, pairing by index would match the wrong peers, so this
            // level is abandoned.
            if (last1.getChildCount() != last2.getChildCount()) {
                logError("Bug - uneven count of children!");
                return;
            }

            for (int i = 0; i < last1.getChildCount(); i++) {
                // Don't bother listing directory since we have a whole tree model
                FileNode nextone = (FileNode) last1.getChildAt(i);
                FileNode nextother = (FileNode) last2.getChildAt(i);

                // Peer nodes must be of the same type
                if ((nextone.isDirectory() && !nextother.isDirectory())
                        || (nextother.isDirectory() && !nextone.isDirectory())) {
                	logError("Bug - peer nodes are not of the same type");
                    return;
                }

                File fileOne = (File) nextone.getUserObject();
                File fileOther = (File) nextother.getUserObject();
                if (nextone.isDirectory()) {
                    if (fileOne.exists() && fileOther.exists()) {
                        // Both directories exist, so the same direction is applied one level
                        // deeper.
                        autoSyncPaths(pathOne.pathByAddingChild(nextone),
                                pathOther.pathByAddingChild(nextother), nDirection);
                    } else if (fileOne.exists()) {
                    	// Only fileOne exists; DIRECTION_LEFT permits copying into the first path
                    	// only, so copying into the second path is skipped.
                    	if (nDirection == DIRECTION_LEFT)
                    	{
                    		log("Skip copying directory " + fileOne);
                        } else {
                        	log("Copying directory " + fileOne);
                            if (!copyDirectory(fileOne, fileOther)) {
                                logError("Failed copying directory " + fileOne);
                            }
                        }

                    } else {
                    	// Only fileOther exists; it is copied into the first path unless
                    	// DIRECTION_RIGHT restricts copying to the second path.
                    	if (nDirection == DIRECTION_RIGHT) {
                    		log("Skip copying directory " + fileOne);
                        } else {
                        	log("Copying directory " + fileOther);
                            if (!copyDirectory(fileOther, fileOne)) {
                                logError("Failed copying directory " + fileOther);
                            }
                        }
                    }
                } else {
                    // Files present on both sides are left alone even if they differ; the message
                    // uses the red error style.
                    if (fileOne.exists() && fileOther.exists()) {
                    	logError("Skip overwriting files: " + fileOne
                                + " <-> " + fileOther);
                    } else if (fileOne.exists()) {
                    	if (nDirection == DIRECTION_LEFT) {
                    		log("Skip copying file " + fileOne);
                        } else {
                        	log("Copying file " + fileOne);
                            if (!copyFile(fileOne, fileOther)) {
                                logError("Failed copying file " + fileOne);
                            }
                        }
                    } else if (nDirection == DIRECTION_RIGHT) {
                    	log("Skip copying file " + fileOne);
                    } else {
                    	log("Copying file " + fileOther);
                        if (!copyFile(fileOther, fileOne)) {
                            logError("Failed copying file " + fileOther);
                        }
                    }
                }
            }
        } else {
        	logError("Bug - at least one auto sync node is not a folder node!");
            return;
        }
    }

    /**
     * Runs autoSyncPaths from the two roots with the left tree as the first path, so the options
     * map straight to DIRECTION_BOTH, DIRECTION_LEFT (fill the left path) and DIRECTION_RIGHT
     * (fill the right path). Only the roots' pending state is checked before asking. Afterwards
     * pruneEmptyChildren removes every childless node under both roots.
     */
    public final void autoSyncRoots() {
        FileNode rootOne = (FileNode) leftTree.getTreeTableModel().getRoot();
        FileNode rootOther = (FileNode) rightTree.getTreeTableModel()
                .getRoot();

        if (rootOne.isPending() || rootOther.isPending()) {
            logError("Either left or right path has children pending. Try it later!");
            return;
        }

        Object[] options = {"Sync in both directions", 
							"Sync left path from right", "Sync right path from left" };
        String response = (String) JOptionPane.showInputDialog(this, 
	                        new Object[] { "You are about to auto sync left and right paths.",
	                            "This may take some time depending on the amount of work!",
	                            "How do you want to auto sync the two paths?" },
	                        "Auto Sync Confirmation", 
	                        JOptionPane.QUESTION_MESSAGE, 
	                        null,
	                        options, 
	                        options[0]);

        if (response == null) {
        	log("Auto sync cancelled.");            
            return;
        }

        // The default cursor is restored in finally, so an exception raised during copying does
        // not leave the wait cursor in place.
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            int nDirection = 0;
            if (response.equals(options[0])) {
            	nDirection = DIRECTION_BOTH;
			} else if (response.equals(options[1])) {
				nDirection = DIRECTION_LEFT;
			} else {
				nDirection = DIRECTION_RIGHT;
			}
            autoSyncPaths(new TreePath(rootOne), new TreePath(rootOther), nDirection);
            pruneEmptyChildren(leftModel, rootOne);
            pruneEmptyChildren(rightModel, rootOther);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
	
	/**
	 * Appends the line at the current end of the pane's document with no style. logPane is created
	 * in initComponents, so nothing may log before that has run.
	 */
	final void log(String text)
	{			
		try 
		{
			int docLength = logPane.getStyledDocument().getLength();
    		logPane.getStyledDocument().insertString(docLength, text + "\n", null);
		} catch (BadLocationException e) 
		{
			logError("BadLocationException: "
                    + e.getMessage());
			e.printStackTrace();
		}
	}
    
    /**
     * Works like log, but applies the Red style that initComponents registers, so the line appears
     * in red.
     */
    final void logError(String text)
    {    	
        try {
        	int docLength = logPane.getStyledDocument().getLength();
    		logPane.getStyledDocument().insertString(docLength, text + "\n", logPane.getStyledDocument().getStyle("Red"));
        } catch (BadLocationException e) {
        	logError("BadLocationException: "
                    + e.getMessage());
            e.printStackTrace();
        }
    }
            
    /**
     * The arrows point where data goes: the left arrow passes the right tree as source and the
     * left tree as destination, and the right arrow does the reverse.
     */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (source == moveLeftButton) {
            	syncSelected(rightTree, leftTree);
            } else if (source == moveRightButton) {
            	syncSelected(leftTree, rightTree);
            } else {
                System.out.println("Unknown source");
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    

    /**
     * Returns false with no log when the source is missing or is a directory, or when the
     * destination already exists, so callers must delete an existing destination first. Data moves
     * with FileChannel.transferFrom in chunks of 256 * 1024 = 262,144 bytes. Example: a
     * 614,400-byte file takes two full chunks and one of 90,112 bytes.
     */
    private boolean copyFile(File srcFile, File destFile)
    { 
    	if (!srcFile.exists()) return false;
    	if (destFile.exists()) return false;
    	if (srcFile.isDirectory()) return false;
    	
    	FileChannel srcChannel = null, dstChannel = null;
    	long size = 256 * 1024;
    	boolean result = true;
    	try
		{
    		long offset = 0;
    		srcChannel = new FileInputStream(srcFile).getChannel();
    		dstChannel = new FileOutputStream(destFile).getChannel();
    		
    		long destSize = srcChannel.size();
    		while (offset < destSize)
    		{
    			// transferFrom can move fewer bytes than requested, so offset advances by the
    			// count it returns rather than by the chunk size.
    			offset += dstChannel.transferFrom(srcChannel, offset, destSize - offset > size ? size : destSize - offset);
    		}
		}
    	catch (IOException e)
		{    		
			logError("IOException: " + e.getMessage());
            e.printStackTrace();
            // If copying fails, clean up
            result = false;
		}
    	finally
    	{
			try {
				if (srcChannel != null) srcChannel.close();
				if (dstChannel != null) dstChannel.close();
				
				// Runs after both channels are closed. On success the destination gets the
				// source's modification time, so both sides carry the same timestamp; on failure
				// the partly written destination is deleted.
				if (result) 
					destFile.setLastModified(srcFile.lastModified());
				else destFile.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
		return result;
    }
 
    /**
     * listFiles returns null when the source is not a directory or cannot be read, and that counts
     * as failure. The destination is created with mkdir, so its parent must already exist. Entries
     * are copied recursively, and the first failure returns false and keeps whatever was already
     * copied; a file that already exists in the destination makes copyFile refuse it, which ends
     * the copy.
     */
    private boolean copyDirectory(File srcDirFile, File destDirFile)
    {
    	File data[] = srcDirFile.listFiles();
    	
    	if (data == null) 
    	{
    		logError("Not a directory to copy: " + srcDirFile);
    		return false;
		}
    	
    	if (!destDirFile.exists())
    		if (!destDirFile.mkdir())
    		{
    			logError("Failed creating directory " + destDirFile);
    			return false;
    		}
 
    	for (File srcFile : data)
    	{
    		String fileName = srcFile.getName();
    		File destFile = new File(destDirFile, fileName);
    		
    		if (!srcFile.isDirectory())
    		{
    			log("Copying file " + srcFile);
    			if (!copyFile(srcFile, destFile))
    			{
    				logError("Failed to copy file " + srcFile);
    				return false;
    			}
    		}
    		else
    		{
    			log("Copying directory " + srcFile);
    			if (!copyDirectory(srcFile, destFile))
    			{
    				logError("Failed to copy directory " + srcFile);
    				return false;
    			}
    		}
    	}
    	return true;
    }

    // Maps a path of one tree onto the matching nodes of the other tree
    final TreePath getPeerPath(TreePath path)
    {
        Object[] nodes = new Object[path.getPathCount()];
        JXTreeTable peerTree;
        // The path counts as belonging to the left tree when its first component is the left root;
        // otherwise it is taken to be from the right tree.
        if (path.getPathComponent(0).equals(leftTree.getTreeTableModel().getRoot()))
            peerTree = rightTree;
        else
            peerTree = leftTree;
        nodes[0] = peerTree.getTreeTableModel().getRoot();

        // Each level is matched by name among the peer parent's children, using the same Windows
        // case rule as syncSelected; if no child has that name, the slot for that level stays
        // null.
        for (int i = 1; i < path.getPathCount(); i++) {
            FileNode node = (FileNode) path.getPathComponent(i);
            String label = ((File) node.getUserObject()).getName();
            FileNode peerParent = (FileNode) nodes[i - 1];
            for (int j = 0; j < peerParent.getChildCount(); j++) {
                FileNode child = (FileNode) peerParent.getChildAt(j);
                String childLabel = ((File) child.getUserObject()).getName();
                int compareResult;
                if (System.getProperty("os.name").startsWith("Windows"))
                    compareResult = label.compareToIgnoreCase(childLabel);
                else
                    compareResult = label.compareTo(childLabel);

                if (compareResult == 0) {
                    nodes[i] = child;
                    break;
                }
            }
        }
        return new TreePath(nodes);
    }
	
	/**
	 * Builds two mirrored columns, each a read-only path field above a tree table in a scroll
	 * pane, with the two arrow buttons in a narrow column between them and the log pane
	 * underneath. Both trees use single selection and get the same selection, expansion and scroll
	 * listener types, each constructed with this panel.
	 */
	private void initComponents()
	{	
        JPanel jPanel2 = new JPanel();
        leftPathField = new JTextField();
        leftPathField.setText(leftPath);
        leftPathField.setBackground(Color.WHITE);
        leftPathField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        leftScroll = new JScrollPane();
        leftTree = new JXTreeTable();
        leftTree.setDefaultRenderer(Number.class, new RightAlignedCellRenderer());
        leftTree.setDefaultRenderer(Date.class, new IndentedCellRenderer());
        leftTree.setTreeCellRenderer(new FileTreeCellRenderer());
        JPanel jPanel3 = new JPanel();
        rightPathField = new JTextField();
        rightPathField.setText(rightPath);
        rightPathField.setBackground(Color.WHITE);
        rightPathField.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        rightScroll = new JScrollPane();
        rightTree = new JXTreeTable();
        rightTree.setDefaultRenderer(Number.class, new RightAlignedCellRenderer());
        rightTree.setDefaultRenderer(Date.class, new IndentedCellRenderer());
        rightTree.setTreeCellRenderer(new FileTreeCellRenderer());
        JPanel jPanel4 = new JPanel();
        moveLeftButton = new JButton();
        moveRightButton = new JButton();
        JScrollPane jScrollPane2 = new JScrollPane();
        logPane = new JTextPane();

        // JTextPane.addStyle registers the style in the pane's styled document, which is where
        // logError looks it up by the name Red.
        Style red = logPane.addStyle("Red", null);
        StyleConstants.setForeground(red, Color.RED);

        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        
        leftPathField.setEditable(false);
        leftPathField.setFont(new Font("Tahoma", Font.BOLD, 11));

        leftTree.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        leftTree.setTreeTableModel(leftModel);
        leftTree.addTreeSelectionListener(new TreeSelectionSync(this, leftTree));
        leftTree.addTreeExpansionListener(new ExpansionSyncListener(this, leftTree));
        leftScroll.setViewportView(leftTree);
        leftScroll.getVerticalScrollBar().addAdjustmentListener(new ScrollSyncListener(this));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addComponent(leftPathField, GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE)
            .addComponent(leftScroll, GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE));
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(leftPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(leftScroll, GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)));

        rightPathField.setEditable(false);
        rightPathField.setFont(new Font("Tahoma", Font.BOLD, 11));

        rightTree.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rightTree.setTreeTableModel(rightModel);
        rightTree.addTreeSelectionListener(new TreeSelectionSync(this, rightTree));
        rightTree.addTreeExpansionListener(new ExpansionSyncListener(this, rightTree));
        rightScroll.setViewportView(rightTree);
        rightScroll.getVerticalScrollBar().addAdjustmentListener(new ScrollSyncListener(this));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addComponent(rightPathField, GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE)
            .addComponent(rightScroll, GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE));
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(rightPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(rightScroll, GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)));

        moveLeftButton.setText(null);
        moveLeftButton.setIcon(Main.loadIcon("/images/arrow_left.png"));
        moveLeftButton.addActionListener(this);

        moveRightButton.setText(null);
        moveRightButton.setIcon(Main.loadIcon("/images/arrow_right.png"));
        moveRightButton.addActionListener(this);

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
            .addComponent(moveLeftButton, 0, 0, Short.MAX_VALUE)
            .addComponent(moveRightButton, GroupLayout.PREFERRED_SIZE, 24, Short.MAX_VALUE));
        // linkSize keeps both arrow buttons the same width, and later the same height, whatever
        // their icons measure.
        jPanel4Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {moveRightButton, moveLeftButton});
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap(125, Short.MAX_VALUE)
                .addComponent(moveLeftButton)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(moveRightButton)
                .addContainerGap(128, Short.MAX_VALUE)));
        jPanel4Layout.linkSize(SwingConstants.VERTICAL, new Component[] {moveRightButton, moveLeftButton});

        logPane.setEditable(false);
        logPane.setFont(new Font("Monospaced", Font.PLAIN, 11));
        logPane.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        jScrollPane2.setViewportView(logPane);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE));
        // The log pane keeps a fixed preferred height of 88 pixels, while the three upper columns
        // take the remaining vertical space.
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)));        
	}
	
	private JButton moveRightButton;
    private JTextField leftPathField;
    JXTreeTable leftTree;
    JScrollPane leftScroll;
    private JTextPane logPane;
    private JButton moveLeftButton;
    private JTextField rightPathField;
    JXTreeTable rightTree;
    JScrollPane rightScroll;    
}
