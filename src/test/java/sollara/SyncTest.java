/*
 * Checks syncing after a compare: the two trees expand and collapse together, the right arrow
 * copies, overwrites and deletes with confirmation but keeps folders, and Auto Sync copies missing
 * files only in the chosen direction without overwriting.
 */
package sollara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SyncTest extends AppTest {

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	// selects the named entry in the left tree and presses the right arrow
	private static void syncRight(SyncPanel panel, String name) throws Exception {
		JButton arrow = Ui.call(() -> {
			int row = Ui.row(panel.leftTree, name);
			panel.leftTree.setRowSelectionInterval(row, row);
			// Every component of panel child 1 is cast to a button; the right arrow is the one
			// whose icon description ends in arrow_right.png.
			for (Component c : ((Container) panel.getComponent(1)).getComponents()) {
				if (((ImageIcon) ((JButton) c).getIcon()).getDescription().endsWith("arrow_right.png")) return (JButton) c;
			}
			return null;
		});
		// invokeLater keeps a modal confirmation from blocking this thread, which answers it next.
		SwingUtilities.invokeLater(arrow::doClick);
		Ui.idle();
	}

	@Test
	public void treesMoveTogetherAndArrowCopiesOverwritesDeletesKeepsFolders() throws Exception {
		Ui.write(left, "new.txt", "n");
		// Dated two days later, the left copy is the newer side of this pair.
		Ui.write(left, "changed.txt", "left").setLastModified(Ui.TIME + 2 * 24 * 3600 * 1000L);
		Ui.write(right, "changed.txt", "rite");
		Ui.write(right, "gone.txt", "g");
		Ui.write(right, "folder/kept.txt", "k");
		Ui.write(left, "deep/x.txt", "x");
		new File(right, "deep").mkdir();
		SyncPanel panel = compare();

		assertTrue(Ui.call(() -> panel.rightTree.isExpanded(Ui.row(panel.rightTree, "deep"))));
		// Collapsing the left row must collapse the matching right row too.
		Ui.run(() -> panel.leftTree.collapseRow(Ui.row(panel.leftTree, "deep")));
		assertFalse(Ui.call(() -> panel.rightTree.isExpanded(Ui.row(panel.rightTree, "deep"))));

		syncRight(panel, "new.txt");
		assertEquals("n", read(new File(right, "new.txt")));

		syncRight(panel, "changed.txt");
		// Overwriting asks first; the discretion option lets the copy go ahead.
		assertTrue(Ui.answer("Copy with discretion").contains("discretionary copy"));
		assertEquals("left", read(new File(right, "changed.txt")));

		syncRight(panel, "gone.txt");
		assertTrue(Ui.answer("OK").contains("delete gone.txt"));
		assertFalse(new File(right, "gone.txt").exists());

		// A folder found only on the right is not deleted; the log says so.
		syncRight(panel, "folder");
		assertTrue(Ui.log(panel).contains("deleting directory is not supported"));
		assertTrue(new File(right, "folder/kept.txt").exists());
	}

	/**
	 * Runs a new compare, then answers the direction dialog by its option label and returns the
	 * log.
	 */
	private String autoSync(String direction) throws Exception {
		SyncPanel panel = compare();
		Ui.menu(app, "Sync", "Auto Sync");
		Ui.answer(direction);
		return Ui.log(panel);
	}

	@Test
	public void autoSyncCopiesOnlyTheWayChosen() throws Exception {
		Ui.write(left, "both.txt", "left");
		Ui.write(right, "both.txt", "right!");
		Ui.write(left, "l1.txt", "l");
		Ui.write(right, "r1.txt", "r");
		// both.txt differs on each side and is left as it is in every round, with the skip logged.
		assertTrue(autoSync("Sync left path from right").contains("Skip overwriting files"));
		assertTrue(new File(left, "r1.txt").exists());
		assertFalse(new File(right, "l1.txt").exists());

		Ui.write(right, "r2.txt", "r");
		autoSync("Sync right path from left");
		assertTrue(new File(right, "l1.txt").exists());
		assertFalse(new File(left, "r2.txt").exists());

		Ui.write(left, "l3.txt", "l");
		autoSync("Sync in both directions");
		assertTrue(new File(right, "l3.txt").exists());
		assertTrue(new File(left, "r2.txt").exists());
		assertEquals("right!", read(new File(right, "both.txt")));
	}
}
