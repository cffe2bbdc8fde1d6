/*
 * Compares the contents of one pair of directories on a background thread and feeds the
 * differences into the panel's two trees. doInBackground lists both sides through the panel's
 * ignore filter, sorts them and walks both arrays in merge order. Along the way it publishes
 * MatchedPair objects, which process only logs, and plain NodePair objects, which process inserts
 * under the two parent nodes. Each pair of same-named subdirectories is handed to a new worker
 * from the panel on panel.executor, and this worker waits for all of them before reporting. done
 * then clears the parents' pending state, runs fixUpDirectory on both sides, logs the outcome and
 * decrements the panel's pending count.
 */
package sollara;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

final class DirectoryCompareWorker extends SwingWorker {
    private SyncPanel panel;
    private String resultMessage;

    /**
     * The parents whose contents are compared; every inserted pair goes under these, left entries
     * under leftNode and right entries under rightNode.
     */
    private FileNode leftNode, rightNode;

    DirectoryCompareWorker(SyncPanel panel, final FileNode leftNode,
                           final FileNode rightNode) {
        this.panel = panel;
        this.leftNode = leftNode;
        this.rightNode = rightNode;
    }

    /**
     * Runs on the event thread with the pairs published since the last call, possibly from several
     * publish calls at once.
     */
    protected final void process(final List list) {
        boolean addedSomething = false;

        Iterator it = list.iterator();
        while (it.hasNext()) {
            // Every published pair is ordered left first, right second, so n1 always belongs to
            // the left tree.
            NodePair np = (NodePair) it.next();

            final FileNode n1 = np.first;
            final FileNode n2 = np.second;


            final File f1 = (File) n1.getUserObject();
            final File f2 = (File) n2.getUserObject();

            // A MatchedPair only announces work in progress and is never inserted.
            if (np instanceof MatchedPair) {
                if (f1.isFile()) {
                    panel.log("Comparing files " + f1 + " and " + f2 + " ...");
                } else {
                    panel.log("Comparing dirs " + f1 + " and " + f2 + " ...");
                }
            } else { // NodePair
                //
                // insert the differing entries into both trees
                //
                panel.leftModel.insertNodeInto(n1, leftNode, leftNode.getChildCount());
                panel.rightModel.insertNodeInto(n2, rightNode, rightNode.getChildCount());
                
                addedSomething = true;

                if (f1.isFile() && f2.isFile())
                    panel.log("Done comparing files " + f1 + " and " + f2);
            }

        }
        
        // The parents are expanded once per batch, and only when something was inserted.
        if (addedSomething) {
            // expand the nodes at which we are working atm
            panel.leftTree.expandPath(new TreePath(panel.leftModel.getPathToRoot(leftNode)));
            panel.rightTree.expandPath(new TreePath(panel.rightModel.getPathToRoot(rightNode)));
        }
        
        panel.progressBar.setString("Comparing (" + panel.getPending() + ")...");
    }

    protected final void done() {
        try {
            // get() returns the Boolean from doInBackground, or throws the exception it ended
            // with, wrapped in ExecutionException.
            final Boolean success = (Boolean) get();

            // clear the pending state of both parent nodes
            leftNode.clearPending();
            rightNode.clearPending();

            // fixup
            panel.fixUpDirectory(panel.leftModel, leftNode);
            panel.fixUpDirectory(panel.rightModel, rightNode);

            if (success.booleanValue()) {
                panel.log(resultMessage);
            } else {
                panel.logError(resultMessage);
            }
        } catch (ExecutionException ex) {
            panel.logError("ExecutionException: " + ex.getMessage());
            ex.printStackTrace();
        } catch (InterruptedException ex) {
            panel.logError("InterruptedException: " + ex.getMessage());
            ex.printStackTrace();
        }

        // Runs whatever the outcome, so the panel's pending count drops once for each worker that
        // reaches done.
        panel.decrementPending();
    }

    protected final Object doInBackground() throws Exception {
        final List children = new ArrayList();
        final File aFile = (File) leftNode.getUserObject();
        final File bFile = (File) rightNode.getUserObject();

        // listFiles returns null when a side is not a readable directory.
        final File[] aFiles = aFile.listFiles(panel.ignoreList);
        final File[] bFiles = bFile.listFiles(panel.ignoreList);

        //
        // handle the case that either listing failed
        //
        if(aFiles == null || bFiles == null) {
            resultMessage = "Skip comparing " + aFile.getAbsolutePath() + " and " + bFile.getAbsolutePath() + " - one of them may no longer " +
                                  "exist or is probably a bad symbolic link to a directory!";
            return Boolean.FALSE;
        }
        
            // both file lists are not null, which means both are existing directories

            // announce that this directory pair is being compared
        publish(new NodePair[]{new MatchedPair(leftNode, rightNode)});

            // sort the files
            Arrays.sort(aFiles);
            // Sorting both arrays lets one pass pair them: a = {a.txt, c.txt} and b = {b.txt,
            // c.txt} give a.txt left-only, then b.txt right-only, then c.txt on both sides.
            Arrays.sort(bFiles);

            int ia = 0;
            int ib = 0;

            File aChild, bChild;
            String aName, bName;
            NodePair childPair;

            // while there are matched or unmatched files
            while (ia < aFiles.length && ib < bFiles.length) {
                // interrupt if supposed to
                if (Thread.interrupted()) {
                    // Thread.interrupted clears the flag; the exception ends this worker and
                    // reaches done as an ExecutionException.
                    throw new InterruptedException();
                }

                // sleep thread if supposed to
                if(panel.getSleeping() > 0) {
                    // The pause in seconds is read from the panel for every entry, so it can
                    // change while the comparison runs.
                    Thread.sleep(panel.getSleeping() * 1000L);
                }
                
                aChild = aFiles[ia];
                bChild = bFiles[ib];

                aName = aChild.getName();
                bName = bChild.getName();
                // Names are compared ignoring case on Windows and exactly elsewhere, matching how
                // File objects sort on each platform, which the merge depends on.
                int result;
                
                /* On Windows, we compare with ignoring the case */
                if (System.getProperty("os.name").startsWith("Windows"))
                    result = aName.compareToIgnoreCase(bName);
                else
                    result = aName.compareTo(bName);

                // aName comes earlier in alphabet than bName
                //
                if (result < 0) {
                    // An excluded entry is skipped and gets no node in either tree.
                    if (!panel.excludedPaths.contains(aChild.getAbsolutePath())) {
                        FileNode n1 = new FileNode(aChild);
                        // Only the node for the existing entry has clearPending called; its
                        // counterpart names the same entry under the other parent, where it does
                        // not exist.
                        n1.clearPending();
                        FileNode n2 = new FileNode(new File(bFile, aName));
                        // The counterpart copies the directory flag from the existing entry, whose
                        // listFiles is non-null only for a readable directory.
                        n2.setDirectory(aChild.listFiles() != null);

                        publish(new NodePair[]{new NodePair(n1, n2)});
                    }

                    ia++; // aChild was not matched
                } else if (result > 0) {
                    if (!panel.excludedPaths.contains(bChild.getAbsolutePath())) {
                        FileNode n1 = new FileNode(bChild);
                        n1.clearPending();
                        FileNode n2 = new FileNode(new File(aFile, bName));
                        n2.setDirectory(bChild.listFiles() != null);

                        // The arguments are swapped so that the missing left-side node still comes
                        // first.
                        publish(new NodePair[]{new NodePair(n2, n1)});
                    }

                    ib++; // bChild was not matched
                } else { // if(result == 0)

                    // If either side is excluded, the whole pair is skipped.
                    if(panel.excludedPaths.contains(aChild.getAbsolutePath()) || panel.excludedPaths.contains(bChild.getAbsolutePath())) {
                        ia++;
                        ib++;
                        continue;
                    }
                    
                    if (aChild.isDirectory() && bChild.isDirectory()) {
                        final FileNode n1 = new FileNode(aChild);
                        final FileNode n2 = new FileNode(bChild);

                        // publish both directories
                        childPair = new NodePair(n1, n2);
                        
                        // Both subdirectories are inserted now; their contents are filled in by
                        // the child worker.
                        publish(new NodePair[]{childPair});

                        // compare the subdirectories in a separate worker
                        final SwingWorker w = panel.createWorker(new NodePair(n1, n2));
                        
                        // Kept so that this worker can wait for the whole subtree before
                        // reporting.
                        children.add(w);
                        panel.executor.submit(w);
                    } else if (aChild.isFile() && bChild.isFile()) {
                        // Under COMPARE_MISSING, files present on both sides are neither compared
                        // nor shown.
                        if (SyncPanel.COMPARE_MISSING != panel.compareMethod) {
                            FileNode n1 = new FileNode(aChild);
                            FileNode n2 = new FileNode(bChild);
                            
                            childPair = new MatchedPair(n1, n2);
                            
                            // Announced only for the log; a plain pair follows below if the files
                            // differ.
                            publish(new NodePair[]{childPair});
                            
                            boolean matched = false; // files don't match until proven otherwise
                            
                            if (aChild.getName().equals(bChild.getName())
                                    && !aChild.isDirectory() && !bChild.isDirectory()
                                    && aChild.length() == bChild.length()) {
                                // Equal names and lengths are required before content or time is
                                // checked at all.
                                if (SyncPanel.COMPARE_CONTENT == panel.compareMethod) {
                                    matched = panel.filesEqual(aChild, bChild);
                                } else if (Math.abs(aChild.lastModified() - bChild.lastModified()) <= 2000) {
                                    matched = true;
                                }
                            }

                            if (!matched) {
                                // A differing file pair is inserted into both trees.
                                publish(new NodePair[]{new NodePair(n1, n2)});
                            }
                        }
                    } else {
                        resultMessage = "Can't compare " + aChild.getAbsolutePath() + " and " + bChild.getAbsolutePath() + " - you must intervene (one is file and the other is directory)!";
                        // A file facing a directory of the same name ends this pair's comparison
                        // at once with a failure, and the remaining entries are not processed.
                        return Boolean.FALSE;
                    }

                    ia++;
                    ib++;
                }
            }

            // add all remaining files of a (if any)
            while (ia < aFiles.length) {
                // interrupt if supposed to
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                // sleep thread if supposed to
                if(panel.getSleeping() > 0) {
                    Thread.sleep(panel.getSleeping() * 1000L);
                }
                
                aChild = aFiles[ia];

                // Once one side is exhausted, the leftovers of the other are all one-sided and
                // handled as in the result < 0 case.
                if (!panel.excludedPaths.contains(aChild.getAbsolutePath())) {
                    FileNode n1 = new FileNode(aChild);
                    n1.clearPending();
                    FileNode n2 = new FileNode(new File(bFile, aChild.getName()));
                    n2.setDirectory(aChild.listFiles() != null);

                    publish(new NodePair[]{new NodePair(n1, n2)});
                }

                ia++;
            }

            // add all remaining files of b (if any)
            while (ib < bFiles.length) {
                // interrupt if supposed to
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                // sleep thread if supposed to
                if(panel.getSleeping() > 0) {
                    Thread.sleep(panel.getSleeping() * 1000L);
                }
                
                bChild = bFiles[ib];

                // Same handling for the right side's leftovers, with the missing left node placed
                // first.
                if (!panel.excludedPaths.contains(bChild.getAbsolutePath())) {
                    FileNode n1 = new FileNode(bChild);
                    n1.clearPending();
                    FileNode n2 = new FileNode(new File(aFile, bChild.getName()));
                    n2.setDirectory(bChild.listFiles() != null);

                    publish(new NodePair[]{new NodePair(n2, n1)});
                }

                ib++;
            }

            // Blocks until each child worker finishes, so the message below is logged only after
            // the whole subtree was compared; a failed child makes its get throw, which fails this
            // worker too.
            Iterator it = children.iterator();
            while (it.hasNext()) {
                // interrupt if supposed to
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                
                ((SwingWorker) it.next()).get(); //  block this thread until child compare workers are done
            }

        // Set on the worker thread and read in done.
        resultMessage = "Done comparing dirs " + aFile + " and " + bFile;
        return Boolean.TRUE;

    }
}
