/*
 * Dispatches menu and toolbar action commands by their string, reading and swapping the shared
 * components held in the Main instance. The central pane moves from a ComparePanel (a left/right
 * path pair with exclusions and filters, created by New or loaded by Open) to a SyncPanel built
 * from it by StartComp. Each switch removes the old pane, adds the new one, revalidates the frame
 * and toggles the save, compare, stop and auto-sync actions to fit. A branch that falls through
 * ends by writing its message, "Ready" by default, to the status label.
 */
package sollara;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class MenuActionListener extends AbstractAction {

    private Main app;

    MenuActionListener(Main app) {
        this.app = app;
    }

    public final void actionPerformed(ActionEvent e) {
        // Every branch that reaches the end overwrites the status label with this value, so a
        // branch that sets its own error text must return early to keep it.
        String message = "Ready";
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit")) {
            this.app.frame.dispose();
            System.exit(0);
        } else if (cmd.equals("New")) { // new sync task
            NewSyncTaskDialog dialog = new NewSyncTaskDialog(this.app.frame, true);
            int retval = dialog.showDialog();
            // Any result other than 1 from showDialog counts as cancelled and leaves the current
            // pane untouched.
            if (retval != 1) {
                return;
            } else {
                String l = dialog.getLeftPath();
                String r = dialog.getRightPath();
                if (l.equals("") || r.equals("")) {
                    this.app.statusLabel.setText(
                            "No directory path should be left empty");
                    return;
                } // if

                if (l.equals(r)) {
                    this.app.statusLabel.setText(
                            "Two directory paths must be different");
                    return;
                } // if
                // Clicking the enabled stop button programmatically fires its action before the
                // current pane is replaced.
                if (this.app.stopCompareButton.isEnabled()) {
                    this.app.stopCompareButton.doClick();
                }

                // The old pane is removed before the new one is added, so the frame keeps a single
                // component in the CENTER region; validate then lays out the new panel.
                this.app.frame.remove(this.app.welcomePane);
                this.app.welcomePane = new ComparePanel(l, r);
                this.app.frame.add(this.app.welcomePane, BorderLayout.CENTER);
                this.app.frame.setTitle("Directory Synchronizer");
                this.app.frame.validate();
                // A new task has no file yet, so Save stays off until SaveAs succeeds; Start is
                // on, while AutoSync and Stop wait for a SyncPanel.
                this.app.saveAsAction.setEnabled(true);
                this.app.saveAction.setEnabled(false);
                this.app.startCompareAction.setEnabled(true);
                this.app.autoSyncAction.setEnabled(false);
                this.app.stopCompareAction.setEnabled(false);
                this.app.welcomePane.requestFocusInWindow();
            } // if
        } else if (cmd.equals("Open")) {
            JFileChooser fc = new JFileChooser();
            int result = fc.showOpenDialog(this.app.frame);
            if (result != JFileChooser.APPROVE_OPTION) {
                return;
            } // if
            ComparePanel panel;
            try {
                // The panel is built before the old one is removed, so a file the constructor
                // rejects with IllegalArgumentException leaves the current view intact.
                panel = new ComparePanel(fc.getSelectedFile());
            } catch (IllegalArgumentException ex) {
                this.app.statusLabel.setText("Failed to open " + fc.getSelectedFile().getName());
                return;
            } // try
            if (this.app.stopCompareButton.isEnabled()) {
                this.app.stopCompareButton.doClick();
            }
            this.app.frame.remove(this.app.welcomePane);
            this.app.welcomePane = panel;
            this.app.frame.add(this.app.welcomePane, BorderLayout.CENTER);
            this.app.frame.setTitle("Directory Synchronizer - " +
                    fc.getSelectedFile().getName());
            this.app.frame.validate();
            this.app.saveAsAction.setEnabled(true);
            // Unlike New, an opened task already has a backing file, so Save is enabled at once.
            this.app.saveAction.setEnabled(true);
            this.app.startCompareAction.setEnabled(true);
            this.app.autoSyncAction.setEnabled(false);
            this.app.stopCompareAction.setEnabled(false);
            this.app.welcomePane.requestFocusInWindow();
        } else if (cmd.equals("Save")) {
            // Save acts only on a ComparePanel; while a SyncPanel is shown it just restores focus.
            if (this.app.welcomePane instanceof ComparePanel) {
                ComparePanel panel = (ComparePanel) this.app.welcomePane;
                panel.save();
            }
            this.app.welcomePane.requestFocusInWindow();
        } else if (cmd.equals("SaveAs")) {
            JFileChooser fc = new JFileChooser();
            int result = fc.showSaveDialog(this.app.frame);
            if (result != JFileChooser.APPROVE_OPTION) {
                return;
            } // if
            File f = fc.getSelectedFile();
            if (f.exists()) {
                result = JOptionPane.showConfirmDialog(this.app.frame,
                        "Are you sure you want to overrite " + f.getName() +
                        "?", "Overwriting file", JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                // OK_OPTION and YES_OPTION share the same value in JOptionPane, so this passes
                // only when OK was chosen.
                if (result != JOptionPane.YES_OPTION) {
                    return;
                } // if
            } // if
            // Save is enabled and the title changed only when saveTo reports success; a failed
            // write leaves both as they were.
            if ((this.app.welcomePane instanceof ComparePanel) &&
                    ((ComparePanel) this.app.welcomePane).saveTo(f)) {
                this.app.saveAction.setEnabled(true);
                this.app.frame.setTitle("Directory Synchronizer - " + f.getName());
            }
            this.app.welcomePane.requestFocusInWindow();
        } else if (cmd.equals("LoadCert")) {
            JFileChooser fc = new JFileChooser();
            int result = fc.showOpenDialog(this.app.frame);
            if (result != JFileChooser.APPROVE_OPTION) {
                return;
            } // if

            CertificateVerifier certVerifier = new CertificateVerifier();
            File certificate = fc.getSelectedFile();
            // Only a certificate the verifier accepts is copied, to sollara.cert in the working
            // directory; picking that very file reports it as already loaded.
            if (certVerifier.loadCertificate(certificate)) {
                String currPath = System.getProperty("user.dir");
                File targetCertificate = new File(currPath + File.separator + "sollara.cert");
                if (!certificate.equals(targetCertificate)) {
                    try {
                        FileInputStream inputStream = new FileInputStream(certificate);
                        FileOutputStream outputStream = new FileOutputStream(targetCertificate);
                        int copyBytes;
                        // The loop copies up to 1024 bytes per pass and ends when read returns -1
                        // at end of file.
                        byte[] buffer = new byte[1024];
                        while ((copyBytes = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, copyBytes);
                        } // while
                        inputStream.close();
                        outputStream.close();
                        message = "Certificate loaded successfully. Please restart.";
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                        // On an I/O error the exception text becomes the status message.
                        message = ioex.getMessage();
                    }
                } else {
                    message = "Certificate already loaded!";
                }
            } else {
                message = "Failed to load certificate (bad or fake)!";
            }
        } else if (cmd.equals("StartComp")) {
            // The cast requires a ComparePanel to be showing; its paths, exclusions and filters,
            // with the current compare method, progress bar and stop action, seed the new
            // SyncPanel.
            ComparePanel panel = (ComparePanel) this.app.welcomePane;

            this.app.frame.remove(this.app.welcomePane);
            this.app.welcomePane = new SyncPanel(panel.getLeftPath(),
                    panel.getRightPath(), panel.getExcludedPaths(),
                    panel.getFilters(), this.app.compareMethod,
                    this.app.progressBar, this.app.stopCompareAction);
            this.app.frame.add(this.app.welcomePane, BorderLayout.CENTER);
            this.app.frame.validate();
            this.app.saveAction.setEnabled(false);
            this.app.saveAsAction.setEnabled(false);
            this.app.startCompareAction.setEnabled(false);
            this.app.autoSyncAction.setEnabled(true);
            this.app.welcomePane.requestFocusInWindow();
        } else if (cmd.equals("StopComp")) {
            // Stop and AutoSync cast the pane to SyncPanel, so they may only fire while one is
            // showing; after shutdown both actions are disabled.
            SyncPanel panel = (SyncPanel) this.app.welcomePane;
            panel.shutdown();
            this.app.stopCompareAction.setEnabled(false);
            this.app.autoSyncAction.setEnabled(false);
        } else if (cmd.equals("CompDate")) {
            // The compare method takes effect only at the next StartComp, which passes it into the
            // SyncPanel constructor.
            this.app.compareMethod = SyncPanel.COMPARE_DATES;
        } else if (cmd.equals("CompContent")) {
            this.app.compareMethod = SyncPanel.COMPARE_CONTENT;
        } else if (cmd.equals("CompMissing")) {
            this.app.compareMethod = SyncPanel.COMPARE_MISSING;
        } else if (cmd.equals("About")) {
            JOptionPane.showMessageDialog(this.app.frame, AboutInfo.getAboutLines(),
                    "About", JOptionPane.INFORMATION_MESSAGE);
        } else if (cmd.equals("AutoSync")) {
            SyncPanel panel = (SyncPanel) this.app.welcomePane;
            panel.autoSyncRoots();
        } else if (cmd.equals("HelpContents")) {
            HelpFrame.showHelp();
        } else {
            // Unknown commands are printed and still reset the status label to Ready.
            System.out.println("Unhandled command!");
        }
        this.app.statusLabel.setText(message);
    } // public void actionPerformed(ActionEvent e)
} // MenuActionListener
