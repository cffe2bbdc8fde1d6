/*
 * Gives every test a fresh program and two new empty folders, and closes the window afterwards on
 * the event thread.
 */
package sollara;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

// A started program with two empty temporary folders to compare.
public abstract class AppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Main app;
	File left;
	File right;

	@Before
	public void setUp() throws Exception {
		left = tmp.newFolder("left");
		right = tmp.newFolder("right");
		app = Ui.start();
	}

	@After
	public void tearDown() throws Exception {
		Ui.run(() -> {
			// After a compare the pane is a sync panel, which is shut down here before the frame
			// is disposed.
			if (app.welcomePane instanceof SyncPanel) ((SyncPanel) app.welcomePane).shutdown();
			app.frame.dispose();
		});
	}

	SyncPanel compare() throws Exception {
		Ui.newTask(app, left.getPath(), right.getPath());
		return Ui.compare(app);
	}
}
