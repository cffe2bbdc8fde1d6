package sollara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompareTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Main app;
	private File left;
	private File right;

	@Before
	public void setUp() throws Exception {
		left = tmp.newFolder("left");
		right = tmp.newFolder("right");
		app = Ui.start();
	}

	@After
	public void tearDown() throws Exception {
		Ui.run(() -> {
			if (app.welcomePane instanceof SyncPanel) ((SyncPanel) app.welcomePane).shutdown();
			app.frame.dispose();
		});
	}

	@Test
	public void newTaskChecksPathsThenOpensBothTrees() throws Exception {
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
		Ui.write(right, "changed.txt", "two").setLastModified(Ui.TIME + 60000);
		Ui.write(left, "leftOnly.txt", "l");
		Ui.write(right, "rightOnly.txt", "r");
		Ui.write(left, "folder/inside.txt", "f");

		Ui.newTask(app, left.getPath(), right.getPath());
		SyncPanel panel = Ui.compare(app);

		assertEquals(Arrays.asList("changed.txt", "folder/", "leftOnly.txt", "-rightOnly.txt"), Ui.names(panel, true));
		assertEquals(Arrays.asList("changed.txt", "-folder/", "-leftOnly.txt", "rightOnly.txt"), Ui.names(panel, false));
		assertFalse(app.stopCompareAction.isEnabled());
		assertTrue(app.autoSyncAction.isEnabled());
	}
}
