/*
 * Checks saving and opening task files through the File menu: a saved task reopens with its paths,
 * excluded folders and filters, Save overwrites the same file, a file holding only paths and an
 * exclusion set still opens, and an unreadable file leaves the current task in place.
 */
package sollara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.Test;

public class TaskFileTest extends AppTest {

	/**
	 * Opens a file through the chooser and returns whichever task pane is showing afterwards.
	 */
	private ComparePanel open(File file) throws Exception {
		Ui.menu(app, "File", "Open...");
		Ui.choose(file);
		return (ComparePanel) app.welcomePane;
	}

	private static JXTreeTable leftTable(ComparePanel task) {
		return Ui.findIn(task.getComponent(0), JXTreeTable.class);
	}

	@Test
	public void saveAsThenOpenThenSave() throws Exception {
		new File(left, "skip").mkdir();
		new File(right, "skip").mkdir();
		Ui.newTask(app, left.getPath(), right.getPath());
		ComparePanel task = (ComparePanel) app.welcomePane;
		Ui.run(() -> {
			// Excluding skip on the left marks both sides, so the reopened task lists two absolute
			// paths.
			leftTable(task).setValueAt(Boolean.TRUE, Ui.row(leftTable(task), "skip"), 1);
			task.filterField.setText("*.tmp");
		});
		File saved = new File(tmp.getRoot(), "task.sync");
		Ui.menu(app, "File", "Save As...");
		Ui.choose(saved);

		ComparePanel opened = open(saved);
		assertEquals(left.getPath(), opened.getLeftPath());
		assertEquals(right.getPath(), opened.getRightPath());
		assertEquals(new HashSet<>(Arrays.asList(new File(left, "skip").getAbsolutePath(),
				new File(right, "skip").getAbsolutePath())), opened.getExcludedPaths());
		assertArrayEquals(new String[] {"*.tmp"}, opened.getFilters());

		Ui.run(() -> opened.filterField.setText("*.bak"));
		// Save shows no chooser here; it writes back to the file picked by Save As.
		Ui.menu(app, "File", "Save");
		assertArrayEquals(new String[] {"*.bak"}, open(saved).getFilters());
	}

	@Test
	public void opensTheOlderFormat() throws Exception {
		new File(left, "skip").mkdir();
		File old = new File(tmp.getRoot(), "old.sync");
		// The older layout is three serialized objects, left path, right path and excluded set,
		// with no filters, so getFilters gives null.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(old))) {
			out.writeObject(left.getPath());
			out.writeObject(right.getPath());
			out.writeObject(new HashSet<>(Arrays.asList(new File(left, "skip").getAbsolutePath())));
		}

		ComparePanel opened = open(old);
		assertEquals(right.getPath(), opened.getRightPath());
		assertNull(opened.getFilters());
		assertEquals(Boolean.TRUE, Ui.call(() -> leftTable(opened).getValueAt(Ui.row(leftTable(opened), "skip"), 1)));
	}

	@Test
	public void aCorruptFileKeepsTheOpenTask() throws Exception {
		Ui.newTask(app, left.getPath(), right.getPath());
		ComparePanel task = (ComparePanel) app.welcomePane;
		// Plain text is not an object stream, so opening fails and the status names the file.
		open(Ui.write(tmp.getRoot(), "corrupt.sync", "junk"));
		assertSame(task, app.welcomePane);
		assertEquals("Failed to open corrupt.sync", Ui.call(() -> app.statusLabel.getText()));
	}
}
