/*
 * Points the release check at a local HTTP server via the sollara.update.url property and checks
 * AboutInfo.isUpdateAvailable and the welcome page against the published build file. The handler
 * sends whatever published holds when asked, so one server covers several cases; teardown stops it
 * and clears the property.
 */
package sollara;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ReleaseCheckTest {

	private HttpServer server;
	private String published;

	@After
	public void tearDown() {
		if (server != null) server.stop(0);
		System.clearProperty("sollara.update.url");
	}

	@Test
	public void welcomePageTellsWhenANewerReleaseIsPublished() throws Exception {
		Properties build = new Properties();
		build.load(AboutInfo.class.getResourceAsStream("about.properties"));
		// Port 0 lets the system pick a free loopback port, read back for the URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/downloads/SollaRa.build", exchange -> {
			byte[] body = published.getBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("sollara.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/downloads/SollaRa.build");

		// The built version with .1 appended counts as an update.
		published = "Version=" + build.getProperty("Version") + ".1\nRevision=" + build.getProperty("Revision") + "\n";
		assertTrue(AboutInfo.isUpdateAvailable());
		assertTrue(welcomeText().contains("A newer release of the software is available"));

		// So does the same version with a 0 appended to the revision.
		published = "Version=" + build.getProperty("Version") + "\nRevision=" + build.getProperty("Revision") + "0\n";
		assertTrue(AboutInfo.isUpdateAvailable());

		published = "Version=" + build.getProperty("Version") + "\nRevision=" + build.getProperty("Revision") + "\n";
		// Matching version and revision mean no update, and the page shows neither the update note
		// nor the advice to check by hand.
		assertFalse(AboutInfo.isUpdateAvailable());
		String welcome = welcomeText();
		assertFalse(welcome.contains("newer release"));
		assertFalse(welcome.contains("periodically for new releases"));
	}

	@Test
	public void welcomePageAsksToCheckWhenNothingAnswers() throws Exception {
		int port;
		// Binding and closing at once leaves a port with nothing listening, so the check fails
		// with an IOException.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		System.setProperty("sollara.update.url", "http://127.0.0.1:" + port + "/downloads/SollaRa.build");
		try {
			AboutInfo.isUpdateAvailable();
			fail("read build info from a closed port");
		} catch (IOException expected) {
		}
		assertTrue(welcomeText().contains("periodically for new releases"));
	}

	/**
	 * Starts a fresh program, reads its welcome pane text, and disposes the frame even if reading
	 * fails.
	 */
	private static String welcomeText() throws Exception {
		Main app = Ui.start();
		try {
			return Ui.call(() -> {
				Document doc = ((JEditorPane) app.welcomePane).getDocument();
				return doc.getText(0, doc.getLength());
			});
		} finally {
			Ui.run(() -> app.frame.dispose());
		}
	}
}
