/*
 * Shows the application's help page in one shared window, built on first request and reused
 * afterwards. The constructor loads help.html from this class's package into a read-only editor
 * pane inside a scroll pane that fills the frame. showHelp creates the window once, lets the
 * platform place it, and makes it visible on every call.
 */
package sollara;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class HelpFrame extends JFrame {

    private static HelpFrame instance = null;
    private URL helpUrl;
    private HelpFrame() {
        // Resolved relative to this class's package; when the resource is absent the URL is null
        // and the pane is left empty.
        this.helpUrl = this.getClass().getResource("help.html");
        JScrollPane helpContainer = new JScrollPane();
        JEditorPane helpPane = new JEditorPane();
        if (this.helpUrl != null) {
            try {
                helpPane.setPage(this.helpUrl);
            } catch (IOException ioex) {
                // A page that fails to load still leaves a usable, empty help window.
                ioex.printStackTrace();
            }
        }
        helpPane.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        this.setTitle("Directory Synchronizer - Help Contents");
        helpContainer.setPreferredSize(new Dimension(500, 800));
        helpPane.setEditable(false);
        helpPane.setPreferredSize(new Dimension(500, 660));
        helpContainer.setViewportView(helpPane);
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                        helpContainer, GroupLayout.DEFAULT_SIZE, 504,
                        Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                        helpContainer, GroupLayout.DEFAULT_SIZE, 457,
                        Short.MAX_VALUE));
        this.pack();
    }

    public static void showHelp() {
        // Later calls only bring back the existing frame, keeping its position and size.
        if (instance == null) {
            instance = new HelpFrame();
            instance.setLocationByPlatform(true);
        }
        instance.setVisible(true);
    }
}
