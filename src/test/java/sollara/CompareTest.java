/*
 * Checks the compare flow end to end: the new-task dialog validates its paths, each compare mode
 * lists only entries that differ, exclusions and filters keep entries out, and stopping a large
 * compare ends its workers.
 */
package sollara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.Test;

public class CompareTest extends AppTest {

	@Test
	public void newTaskChecksPathsThenOpensBothTrees() throws Exception {
		// An empty path and two equal paths are each refused with a status message.
		Ui.newTask(app, "", right.getPath());
		assertEquals("No directory path should be left empty", app.statusLabel.getText());
		Ui.newTask(app, left.getPath(), left.getPath());
		assertEquals("Two directory paths must be different", app.statusLabel.getText());

		Ui.newTask(app, left.getPath(), right.getPath());
		assertTrue(app.welcomePane instanceof ComparePanel);
		assertEquals(left.getPath(), ((ComparePanel) app.welcomePane).getLeftPath());
		assertTrue(app.startCompareAction.isEnabled());
	}

	@Test
	public void compareDatesListsOnlyWhatDiffers() throws Exception {
		Ui.write(left, "same.txt", "same");
		Ui.write(right, "same.txt", "same");
		Ui.write(left, "sub/same.txt", "same");
		Ui.write(right, "sub/same.txt", "same");
		Ui.write(left, "changed.txt", "one");
		// Only this pair gets a newer date; every other file keeps Ui.TIME.
		Ui.write(right, "changed.txt", "two").setLastModified(Ui.TIME + 60000);
		Ui.write(left, "leftOnly.txt", "l");
		Ui.write(right, "rightOnly.txt", "r");
		Ui.write(left, "folder/inside.txt", "f");

		SyncPanel panel = compare();

		// The folder missing on the right is listed without its inside.txt, the dash marks a
		// placeholder for a file absent on that side, and matching entries such as sub are left
		// out.
		assertEquals(Arrays.asList("changed.txt", "folder/", "leftOnly.txt", "-rightOnly.txt"), Ui.names(panel, true));
		assertEquals(Arrays.asList("changed.txt", "-folder/", "-leftOnly.txt", "rightOnly.txt"), Ui.names(panel, false));
		assertFalse(app.stopCompareAction.isEnabled());
		assertTrue(app.autoSyncAction.isEnabled());
	}

	@Test
	public void compareContentsOrMissingOnly() throws Exception {
		Ui.write(left, "differs.txt", "abc");
		Ui.write(right, "differs.txt", "abd");
		Ui.write(left, "equal.txt", "same");
		// Equal bytes with a newer date, so the contents mode leaves it out.
		Ui.write(right, "equal.txt", "same").setLastModified(Ui.TIME + 60000);
		Ui.write(left, "leftOnly.txt", "l");

		Ui.menu(app, "Sync", "Compare Full File Contents");
		assertEquals(Arrays.asList("differs.txt", "leftOnly.txt"), Ui.names(compare(), true));

		// Missing-only mode ignores the differing differs.txt.
		Ui.menu(app, "Sync", "Find Missing Files Only");
		assertEquals(Arrays.asList("-leftOnly.txt"), Ui.names(compare(), false));
	}

	@Test
	public void excludedFolderAndFilteredFilesAreNotCompared() throws Exception {
		Ui.write(left, "skip/a.txt", "a");
		new File(right, "skip").mkdir();
		Ui.write(left, "x.tmp", "t");
		Ui.write(left, "x.db", "d");
		Ui.write(left, "keep.txt", "k");

		Ui.newTask(app, left.getPath(), right.getPath());
		ComparePanel task = (ComparePanel) app.welcomePane;
		JXTreeTable leftTable = Ui.findIn(task.getComponent(0), JXTreeTable.class);
		JXTreeTable rightTable = Ui.findIn(task.getComponent(2), JXTreeTable.class);
		// Excluding skip on the left also marks the same folder in the right table.
		Ui.run(() -> leftTable.setValueAt(Boolean.TRUE, Ui.row(leftTable, "skip"), 1));
		assertEquals(Boolean.TRUE, Ui.call(() -> rightTable.getValueAt(Ui.row(rightTable, "skip"), 1)));

		Ui.run(() -> {
			task.filterField.setText("*.tmp");
			// Choosing a combo entry appends it to the typed pattern after a semicolon.
			task.filterCombo.setSelectedItem("*.db");
		});
		assertEquals("*.tmp;*.db", task.filterField.getText());
		assertEquals(Arrays.asList("keep.txt"), Ui.names(Ui.compare(app), true));
	}

	@Test
	public void stopCompareStopsTheWorkers() throws Exception {
		// Twenty thousand files keep the compare busy long enough to be stopped midway.
		for (int i = 0; i < 20000; i++) new File(left, "f" + i).createNewFile();
		Ui.newTask(app, left.getPath(), right.getPath());

		Ui.menu(app, "Sync", "Start Compare");
		SyncPanel panel = (SyncPanel) app.welcomePane;
		Ui.waitFor(() -> app.stopCompareAction.isEnabled());
		assertTrue(panel.getPending() > 0);
		Ui.menu(app, "Sync", "Stop Compare");
		// The workers are interrupted, so the log records an InterruptedException and auto sync
		// stays disabled.
		Ui.waitFor(() -> panel.executor.isTerminated() && panel.getPending() == 0);
		Ui.idle();
		assertTrue(Ui.log(panel).contains("InterruptedException"));
		assertFalse(app.stopCompareAction.isEnabled());
		assertFalse(app.autoSyncAction.isEnabled());
	}
}
