package sollara;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JEditorPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InfoTest {

	private Main app;

	@Before
	public void setUp() throws Exception {
		app = Ui.start();
	}

	@After
	public void tearDown() throws Exception {
		Ui.run(() -> app.frame.dispose());
	}

	@Test
	public void helpContentsShowsTheHelpPage() throws Exception {
		Ui.menu(app, "Help", "Contents");
		JEditorPane page = Ui.findIn(Ui.find(HelpFrame.class), JEditorPane.class);
		Ui.waitFor(() -> page.getDocument().getText(0, page.getDocument().getLength()).contains("Excluding directories and files"));
	}

	@Test
	public void aboutShowsTheBuiltVersion() throws Exception {
		Ui.menu(app, "Help", "About");
		String about = Ui.answer(0);
		assertTrue(about, about.contains("Version " + System.getProperty("project.version") + ", Revision "));
		assertTrue(about, about.matches("(?s).*Build Time: \\d{4}-\\d\\d-\\d\\d .*"));
	}
}
