/*
 * Builds and shows the main window: an HTML welcome pane in the center, a toolbar on top, a status
 * bar at the bottom, and File, Sync and Help menus. Every command is a MenuActionListener bound to
 * this Main, and the same action object backs both a menu item and a toolbar button, so enabling
 * or disabling it changes both at once. The package-visible fields (frame, welcomePane, the save
 * and compare actions, statusLabel, progressBar, compareMethod) are left open to other classes in
 * the package. main sets the system look and feel, then queues a MainLauncher on the Swing event
 * thread.
 */
package sollara;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Main {

	JFrame frame;

	/**
	 * Holds the component placed in the frame's center at startup, which is the read-only HTML
	 * editor pane.
	 */
	JComponent welcomePane;

	private Action newAction;
	private Action openAction;
	Action saveAction;
	Action saveAsAction;
	private Action loadCertAction;
	private Action exitAction;

	/**
	 * These three are package-visible and are all disabled in the constructor; nothing in this
	 * class enables them again.
	 */
	Action startCompareAction;
	Action stopCompareAction;
	Action autoSyncAction;
	private Action compareDatesAction;
	private Action compareContentAction;
	private Action compareMissingAction;
	private Action helpContentsAction;
	private Action aboutAction;

	private JMenuBar menuBar = new JMenuBar();
	private JMenu fileMenu = new JMenu("File");
	private JMenuItem newMenuItem = new JMenuItem();
	private JMenuItem openMenuItem = new JMenuItem();
	private JMenuItem saveMenuItem = new JMenuItem();
	private JMenuItem saveAsMenuItem = new JMenuItem();
	private JMenuItem loadCertMenuItem = new JMenuItem();
	private JMenuItem exitMenuItem = new JMenuItem();
	private JMenu syncMenu = new JMenu("Sync");
	private JMenuItem startCompareMenuItem = new JMenuItem();
	private JMenuItem stopCompareMenuItem = new JMenuItem();
	private JMenuItem autoSyncMenuItem = new JMenuItem();
	private JMenuItem compareDatesMenuItem = new JRadioButtonMenuItem();
	private JMenuItem compareContentMenuItem = new JRadioButtonMenuItem();
	private JMenuItem compareMissingMenuItem = new JRadioButtonMenuItem();
	private JMenu helpMenu = new JMenu("Help");
	private JMenuItem helpContentsMenuItem = new JMenuItem();
	private JMenuItem aboutMenuItem = new JMenuItem();

	private JToolBar toolBar = new JToolBar();
	private JButton newButton = new JButton();
	private JButton openButton = new JButton();
	private JButton saveButton = new JButton();
	private JButton saveAsButton = new JButton();
	private JButton startCompareButton = new JButton();
	/**
	 * Package-visible unlike the other toolbar buttons; it shares stopCompareAction with the Sync
	 * menu item.
	 */
	JButton stopCompareButton = new JButton();
	private JButton autoSyncButton = new JButton();
	private JButton helpButton = new JButton();

	/**
	 * The label starts as "Ready"; the progress bar beside it is indeterminate and hidden at
	 * startup.
	 */
	JLabel statusLabel;
	JProgressBar progressBar;

	/**
	 * Defaults to comparing dates, which matches the radio item selected in the Sync menu below.
	 */
	int compareMethod = SyncPanel.COMPARE_DATES;

	/**
	 * Builds everything in one pass and ends by showing the frame; the actions are created before
	 * the menus and toolbar because both attach to them.
	 */
	public Main() {

		// Must run before the JFrame is created, because the decoration setting applies only to
		// frames made afterwards.
		JFrame.setDefaultLookAndFeelDecorated(true);

		frame = new JFrame("Directory Synchronizer");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// pack() below honours this preferred size, so the area under the menu bar, toolbar and
		// status bar included, opens at 700x525.
		frame.getContentPane().setPreferredSize(new Dimension(700, 525));

		// set up the welcome pane
		JEditorPane editorPane = new JEditorPane();
		editorPane.setContentType("text/html");
		editorPane.setEditable(false);
		editorPane.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		// The page is assembled as one HTML string; its closing paragraphs depend on the update
		// check and the certificate below.
		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append("<head>");
		html.append("<style type=\"text/css\">");
		html.append("BODY {margin-left: 6; margin-right: 6;}");
		html.append("EM {color: blue; font-style: normal; }");
		html.append("</style>");
		html.append("</head>");
		html.append("<body>");
		html.append("<h2>Welcome!</h2>");
		html.append("<ul>");
		html.append("<li>");
		html.append("To start new sync task, select &#147;File &gt; New&#148; menu;");
		html.append("</li>");
		html.append("<li>");
		html.append("To start old sync task, select &#147;File &gt; Open&#148; menu;");
		html.append("</li>");
		html.append("<li>");
		html.append("To exclude a directory from your sync task, check the "
				+ "box next to the directory;");
		html.append("</li>");
		html.append("<li>");
		html.append("To exclude files from your sync task, type or choose "
				+ "file filters into &#147;Exclude Files&#148; text box;");
		html.append("</li>");
		html.append("<li>");
		html.append("To get help, select help menu or click help button on the "
				+ "toolbar.");
		html.append("</li>");
		html.append("</ul>");
		// If the update check throws, a generic reminder to visit the site replaces the update
		// notice; an UnknownHostException, as when there is no network, is dropped quietly, while
		// other I/O errors print a stack trace first.
		try {
			if (AboutInfo.isUpdateAvailable()) {
				html.append("<p>A newer release of the software is available ");
				html.append("on <em>http://www.sync-tools.example/sollara</em>.  ");
				html.append("You may want to check it out now.</p>");
			}
		} catch (IOException ioe) {
			if (!(ioe instanceof UnknownHostException)) {
				ioe.printStackTrace();
			}
			html.append("<p>Check <em>http://www.sync-tools.example/sollara</em> ");
			html.append("periodically for new releases.</p>");
		}
		// The certificate file name is relative, so it is looked up in the process's working
		// directory; when it loads, the Donor property is thanked by name, otherwise a donation
		// request is shown.
		CertificateVerifier verifier = new CertificateVerifier();
		String fileName = "sollara.cert";
		File certFile = new File(fileName);
		if (verifier.loadCertificate(certFile)) {
			String donor = verifier.getProperty("Donor");
			html.append("<p>" + donor + ", thank you for your generous support ");
			html.append("to the development of the tool!");
		} else {
			html.append("<p>Please help us help you by making a small donation to us.  ");
			html.append("For how to do so, check our web site.");
		}
		html.append("</body>");
		html.append("</html>");
		editorPane.setText(html.toString());
		welcomePane = editorPane;
		// Compound border: a 3-pixel empty margin outside a one-pixel blue line.
		welcomePane.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(3, 3, 3, 3),
				BorderFactory.createLineBorder(new Color(0x3D8BFF))));
		frame.add(welcomePane, BorderLayout.CENTER);

		// set up all actions
		newAction = new MenuActionListener(this);
		newAction.putValue(Action.NAME, "New...");
		newAction.putValue(Action.ACTION_COMMAND_KEY, "New");
		newAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
		// Ctrl+N works from anywhere in the frame, because the menu item registers the
		// accelerator; the mnemonic only works while the File menu is open.
		newAction.putValue(Action.ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
		newAction.putValue(Action.SMALL_ICON,
			loadIcon("/images/new.gif"));
		openAction = new MenuActionListener(this);
		openAction.putValue(Action.NAME, "Open...");
		openAction.putValue(Action.ACTION_COMMAND_KEY, "Open");
		openAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
		openAction.putValue(Action.ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK));
		openAction.putValue(Action.SMALL_ICON,
			loadIcon("/images/open.gif"));
		saveAction = new MenuActionListener(this);
		saveAction.putValue(Action.NAME, "Save");
		saveAction.putValue(Action.ACTION_COMMAND_KEY, "Save");
		saveAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
		saveAction.putValue(Action.ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
		saveAction.putValue(Action.SMALL_ICON,
			loadIcon("/images/save.gif"));
		// Save and Save As start disabled, and so do their toolbar buttons because they share
		// these actions.
		saveAction.setEnabled(false);
		saveAsAction = new MenuActionListener(this);
		saveAsAction.putValue(Action.NAME, "Save As...");
		saveAsAction.putValue(Action.ACTION_COMMAND_KEY, "SaveAs");
		saveAsAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
		saveAsAction.putValue(Action.SMALL_ICON,
			loadIcon("/images/saveas.gif"));
		saveAsAction.setEnabled(false);
		loadCertAction = new MenuActionListener(this);
		loadCertAction.putValue(Action.NAME, "Load Certificate...");
		loadCertAction.putValue(Action.ACTION_COMMAND_KEY, "LoadCert");
		loadCertAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_L));
		exitAction = new MenuActionListener(this);
		exitAction.putValue(Action.NAME, "Exit");
		exitAction.putValue(Action.ACTION_COMMAND_KEY, "Exit");
		exitAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_X));
		startCompareAction = new MenuActionListener(this);
		startCompareAction.putValue(Action.NAME, "Start Compare");
		startCompareAction.putValue(Action.ACTION_COMMAND_KEY, "StartComp");
		startCompareAction.putValue(Action.SMALL_ICON,
			loadIcon("/images/accept.png"));
		startCompareAction.setEnabled(false);
		stopCompareAction = new MenuActionListener(this);
		stopCompareAction.putValue(Action.NAME, "Stop Compare");
		stopCompareAction.putValue(Action.ACTION_COMMAND_KEY, "StopComp");
		stopCompareAction.putValue(Action.SMALL_ICON,
			loadIcon("/images/cancel.png"));
		stopCompareAction.setEnabled(false);
		autoSyncAction = new MenuActionListener(this);
		autoSyncAction.putValue(Action.NAME, "Auto Sync");
		autoSyncAction.putValue(Action.ACTION_COMMAND_KEY, "AutoSync");
		autoSyncAction.putValue(Action.SMALL_ICON,
			loadIcon("/images/arrow_refresh.png"));
		autoSyncAction.setEnabled(false);
		// The three compare-mode actions have no icon or mnemonic; they back the radio items
		// grouped in the Sync menu.
		compareDatesAction = new MenuActionListener(this);
		compareDatesAction.putValue(Action.NAME, "Compare Only File Dates");
		compareDatesAction.putValue(Action.ACTION_COMMAND_KEY, "CompDate");
		compareContentAction = new MenuActionListener(this);
		compareContentAction.putValue(Action.NAME, "Compare Full File Contents");
		compareContentAction.putValue(Action.ACTION_COMMAND_KEY, "CompContent");
		compareMissingAction = new MenuActionListener(this);
		compareMissingAction.putValue(Action.NAME, "Find Missing Files Only");
		compareMissingAction.putValue(Action.ACTION_COMMAND_KEY, "CompMissing");
		helpContentsAction = new MenuActionListener(this);
		helpContentsAction.putValue(Action.NAME, "Contents");
		helpContentsAction.putValue(Action.ACTION_COMMAND_KEY, "HelpContents");
		helpContentsAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
		helpContentsAction.putValue(Action.SMALL_ICON,
			loadIcon("/images/help.png"));
		aboutAction = new MenuActionListener(this);
		aboutAction.putValue(Action.NAME, "About");
		aboutAction.putValue(Action.ACTION_COMMAND_KEY, "About");
		// Uses the same mnemonic as Save As, but mnemonics work only within their own menu, so
		// About and Save As do not clash.
		aboutAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));

		// set up menu bar
		frame.setJMenuBar(menuBar);
		fileMenu.setActionCommand("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		menuBar.add(fileMenu);
		newMenuItem.setAction(newAction);
		fileMenu.add(newMenuItem);
		openMenuItem.setAction(openAction);
		fileMenu.add(openMenuItem);
		saveMenuItem.setAction(saveAction);
		fileMenu.add(saveMenuItem);
		saveAsMenuItem.setAction(saveAsAction);
		fileMenu.add(saveAsMenuItem);
		fileMenu.add(new JSeparator());
		loadCertMenuItem.setAction(loadCertAction);
		fileMenu.add(loadCertMenuItem);
		fileMenu.add(new JSeparator());
		exitMenuItem.setAction(exitAction);
		fileMenu.add(exitMenuItem);
		syncMenu.setActionCommand("Sync");
		syncMenu.setMnemonic(KeyEvent.VK_S);
		menuBar.add(syncMenu);
		startCompareMenuItem.setAction(startCompareAction);
		syncMenu.add(startCompareMenuItem);
		stopCompareMenuItem.setAction(stopCompareAction);
		syncMenu.add(stopCompareMenuItem);
		autoSyncMenuItem.setAction(autoSyncAction);
		syncMenu.add(autoSyncMenuItem);
		syncMenu.add(new JSeparator());
		// The ButtonGroup keeps exactly one compare mode checked. Calling setSelected fires no
		// action event, so compareMethod keeps its own default, which is dates.
		ButtonGroup methodGroup = new ButtonGroup();
		compareDatesMenuItem.setAction(compareDatesAction);
		syncMenu.add(compareDatesMenuItem);
		methodGroup.add(compareDatesMenuItem);
		compareDatesMenuItem.setSelected(true);
		compareContentMenuItem.setAction(compareContentAction);
		syncMenu.add(compareContentMenuItem);
		methodGroup.add(compareContentMenuItem);
		compareMissingMenuItem.setAction(compareMissingAction);
		syncMenu.add(compareMissingMenuItem);
		methodGroup.add(compareMissingMenuItem);
		helpMenu.setActionCommand("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);
		menuBar.add(helpMenu);
		helpContentsMenuItem.setAction(helpContentsAction);
		helpMenu.add(helpContentsMenuItem);
		aboutMenuItem.setAction(aboutAction);
		helpMenu.add(aboutMenuItem);

		// set up tool bar
		JPanel toolBarPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		frame.add(toolBarPanel, BorderLayout.NORTH);
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBarPanel.add(toolBar);
		newButton.setAction(newAction);
		newButton.setToolTipText("New sync task");
		// Must come after setAction, which copies the action's NAME into the button text; clearing
		// it leaves an icon-only button with the tooltip set above.
		newButton.setText(null);
		toolBar.add(newButton);
		openButton.setAction(openAction);
		openButton.setToolTipText("Open sync task...");
		openButton.setText(null);
		toolBar.add(openButton);
		saveButton.setAction(saveAction);
		saveButton.setToolTipText("Save current sync task");
		saveButton.setText(null);
		toolBar.add(saveButton);
		saveAsButton.setAction(saveAsAction);
		saveAsButton.setToolTipText("Save As...");
		saveAsButton.setText(null);
		toolBar.add(saveAsButton);
		toolBar.addSeparator();
		startCompareButton.setAction(startCompareAction);
		startCompareButton.setToolTipText("Start compare");
		startCompareButton.setText(null);
		toolBar.add(startCompareButton);
		stopCompareButton.setAction(stopCompareAction);
		stopCompareButton.setToolTipText("Stop compare");
		stopCompareButton.setText(null);
		toolBar.add(stopCompareButton);
		autoSyncButton.setAction(autoSyncAction);
		autoSyncButton.setToolTipText("Auto Sync");
		autoSyncButton.setText(null);
		toolBar.add(autoSyncButton);
		toolBar.addSeparator();
		// The help button reuses helpContentsAction, so it does the same as Help > Contents.
		helpButton.setAction(helpContentsAction);
		helpButton.setToolTipText("Help Contents");
		helpButton.setText(null);
		toolBar.add(helpButton);

		// set up status bar
		JPanel statusBarPanel = new JPanel(new BorderLayout());
		statusBarPanel.setBorder(
			BorderFactory.createEmptyBorder(0, 3, 2, 3));
		frame.add(statusBarPanel, BorderLayout.SOUTH);
		statusLabel = new JLabel("Ready");
		statusBarPanel.add(statusLabel, BorderLayout.CENTER);
		progressBar = new JProgressBar();
		// In indeterminate mode the bar animates without a value, so no progress numbers need to
		// be fed to it.
		progressBar.setIndeterminate(true);
		progressBar.setVisible(false);
		statusBarPanel.add(progressBar, BorderLayout.EAST);

		// show main frame
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);

		// Called after setVisible, because a component can take focus only once it is showing.
		welcomePane.requestFocusInWindow();

	}

	/**
	 * The look and feel is set on the calling thread before any Swing component exists; the
	 * exceptions from setLookAndFeel propagate out and end startup.
	 */
	public static void main(String[] args)
		throws ClassNotFoundException
		, IllegalAccessException
		, InstantiationException
		, UnsupportedLookAndFeelException {

		UIManager.setLookAndFeel(
			UIManager.getSystemLookAndFeelClassName());
		SwingUtilities.invokeLater(new MainLauncher());

	}

	/**
	 * Tries the name as a file path first, then as a classpath resource of Main, where a leading
	 * "/" means the classpath root. For example, "/images/new.gif" is normally not a file at the
	 * root of the disk, so it resolves from the classpath. When neither is found it logs to stderr
	 * and returns null, and the caller then gets no icon.
	 */
	public static ImageIcon loadIcon(String fileName) {
		File resourceFile = new File(fileName);
		if (resourceFile.exists()) {
			return new ImageIcon(fileName);
		} else {
			URL url = Main.class.getResource(fileName);
			if (url != null) {
				return new ImageIcon(url);
			} else {
				System.err.println("Could not find file: " + fileName);
				return null;
			}
		}
	}
}
