/*
 * Exercises Help and File menu actions: the help window loads its page, About reports this build's
 * version and build time, and a certificate signed by a freshly generated key is refused and not
 * stored.
 */
package sollara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.SignedObject;
import java.util.Properties;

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
		// The page may fill in after the window shows, so the text is polled.
		Ui.waitFor(() -> page.getDocument().getText(0, page.getDocument().getLength()).contains("Excluding directories and files"));
	}

	@Test
	public void aboutShowsTheBuiltVersion() throws Exception {
		Ui.menu(app, "Help", "About");
		String about = Ui.answer(0);
		// project.version has to reach the test JVM as a system property, or the expected text
		// reads null.
		assertTrue(about, about.contains("Version " + System.getProperty("project.version") + ", Revision "));
		assertTrue(about, about.matches("(?s).*Build Time: \\d{4}-\\d\\d-\\d\\d .*"));
	}

	@Test
	public void certificateSignedByAnotherKeyIsRefused() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
		generator.initialize(1024);
		Properties donor = new Properties();
		donor.setProperty("Donor", "Someone");
		File cert = File.createTempFile("fake", ".cert");
		cert.deleteOnExit();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cert))) {
			// The object is a valid SignedObject, only signed with a new DSA key.
			out.writeObject(new SignedObject(donor, generator.generateKeyPair().getPrivate(), Signature.getInstance("SHA1withDSA")));
		}

		Ui.menu(app, "File", "Load Certificate...");
		Ui.choose(cert);
		assertEquals("Failed to load certificate (bad or fake)!", app.statusLabel.getText());
		// A refused certificate leaves no copy in the working directory.
		assertFalse(new File(System.getProperty("user.dir"), "sollara.cert").exists());
	}
}
