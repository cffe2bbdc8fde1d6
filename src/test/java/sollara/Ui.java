/*
 * Every read or change of Swing state goes through call or run, which block on invokeAndWait,
 * while clicks that may open modal dialogs go through invokeLater so this thread stays free to
 * answer them. Lookups poll with waitFor for up to twenty seconds, and menu, answer, choose,
 * newTask and compare end with idle so follow-up events finish before assertions.
 */
package sollara;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTreeTable;

// Drives the real program from the test thread: menus, modal dialogs and the event queue.
final class Ui {

	static final long TIME = 1000000000000L; // a fixed timestamp (2001)

	static Main start() throws Exception {
		return call(Main::new);
	}

	/**
	 * Any Exception from the task, checked or not, is rethrown unchanged on the calling thread
	 * instead of arriving wrapped by invokeAndWait.
	 */
	static <T> T call(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception ex) {
				failure.set(ex);
			}
		});
		if (failure.get() != null) throw failure.get();
		return result.get();
	}

	static void run(Runnable task) throws Exception {
		SwingUtilities.invokeAndWait(task);
	}

	// starts a menu item the way a click does; a modal dialog it opens stays open for the test
	static void menu(Main app, String menu, String item) throws Exception {
		JMenuItem found = call(() -> {
			for (int i = 0; i < app.frame.getJMenuBar().getMenuCount(); i++) {
				JMenu m = app.frame.getJMenuBar().getMenu(i);
				if (!m.getText().equals(menu)) continue;
				for (Component c : m.getMenuComponents()) {
					if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item)) return (JMenuItem) c;
				}
			}
			return null;
		});
		// A missing item fails at once instead of clicking nothing.
		if (found == null) throw new AssertionError("no menu item " + menu + " > " + item);
		SwingUtilities.invokeLater(found::doClick);
		idle();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms on the event thread and fails after 20 seconds, so conditions must
		// return quickly.
		long end = System.currentTimeMillis() + 20000;
		while (!call(condition)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	// lets queued events, worker updates and timers run
	static void idle() throws Exception {
		// The sleep gives timers and workers time to post events; the empty invokeAndWait then
		// returns only after everything queued before it has run.
		Thread.sleep(150);
		run(() -> { });
	}

	static <T extends Component> T find(Class<T> type) throws Exception {
		AtomicReference<T> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Only showing windows are searched, so disposed dialogs from earlier steps are
				// skipped.
				if (w.isShowing()) found.set(findIn(w, type));
				if (found.get() != null) return true;
			}
			return false;
		});
		return found.get();
	}

	static <T extends Component> T findIn(Component c, Class<T> type) {
		if (type.isInstance(c)) return type.cast(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = findIn(child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	// answers the showing option pane and waits until its dialog is gone
	static String answer(Object value) throws Exception {
		JOptionPane pane = find(JOptionPane.class);
		String text = call(() -> {
			StringBuilder all = new StringBuilder();
			Object m = pane.getMessage();
			for (Object line : m instanceof Object[] ? (Object[]) m : new Object[] {m}) all.append(line).append('\n');
			// Input panes take the value as their input with OK as the answer; other panes take it
			// as the chosen option, such as a button label or index 0.
			if (pane.getWantsInput()) pane.setInputValue(value);
			pane.setValue(pane.getWantsInput() ? JOptionPane.OK_OPTION : value);
			return all.toString();
		});
		// Waiting for the pane to hide lets the code after the dialog resume before the test reads
		// results.
		waitFor(() -> !pane.isShowing());
		idle();
		return text;
	}

	static void choose(File file) throws Exception {
		JFileChooser chooser = find(JFileChooser.class);
		run(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor(() -> !chooser.isShowing());
		idle();
	}

	static void newTask(Main app, String left, String right) throws Exception {
		menu(app, "File", "New...");
		NewSyncTaskDialog dialog = find(NewSyncTaskDialog.class);
		run(() -> {
			dialog.leftField.setText(left);
			dialog.rightField.setText(right);
			// Filling both fields and pressing OK in one event-thread task lets no event slip in
			// between.
			dialog.okButton.doClick();
		});
		idle();
	}

	static SyncPanel compare(Main app) throws Exception {
		menu(app, "Sync", "Start Compare");
		SyncPanel panel = call(() -> (SyncPanel) app.welcomePane);
		// The panel is read once, right after the click, and done means no pending work and the
		// stop action disabled again.
		waitFor(() -> panel.getPending() == 0 && !app.stopCompareAction.isEnabled());
		idle();
		return panel;
	}

	// names under a node of a tree, "name" when the file exists, "-name" when only its peer does, "/" after folders
	static List<String> names(SyncPanel panel, boolean left) throws Exception {
		return call(() -> {
			List<String> names = new ArrayList<>();
			list((FileNode) (left ? panel.leftModel : panel.rightModel).getRoot(), "", names);
			return names;
		});
	}

	private static void list(FileNode node, String prefix, List<String> names) {
		for (int i = 0; i < node.getChildCount(); i++) {
			FileNode child = (FileNode) node.getChildAt(i);
			File f = (File) child.getUserObject();
			// The prefix carries the parent path, so nested entries read like sub/same.txt.
			String name = prefix + f.getName() + (child.isDirectory() ? "/" : "");
			names.add((f.exists() ? "" : "-") + name);
			list(child, name, names);
		}
	}

	static File write(File dir, String path, String text) throws IOException {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes());
		}
		// Every written file gets the same date, so only explicit setLastModified calls make dates
		// differ.
		f.setLastModified(TIME);
		return f;
	}

	// the row of a tree table that shows the named file
	static int row(JXTreeTable table, String name) {
		for (int i = 0; i < table.getRowCount(); i++) {
			Object value = table.getValueAt(i, 0);
			// Column 0 may hold a File or a plain value; both compare by name and the first match
			// wins.
			if (name.equals(value instanceof File ? ((File) value).getName() : value)) return i;
		}
		throw new AssertionError("no row " + name);
	}

	static String log(SyncPanel panel) throws Exception {
		return call(() -> findIn(panel, JTextPane.class).getText());
	}
}
