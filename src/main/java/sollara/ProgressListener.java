/*
 * Mirrors a SwingWorker's lifecycle in the owning panel: a progress bar labelled with the pending
 * count and an action that is enabled only while work runs.
 */
package sollara;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

final class ProgressListener implements PropertyChangeListener {

    private SyncPanel parent;

    ProgressListener(SyncPanel parent) {
        this.parent = parent;
    }

    public final void propertyChange(PropertyChangeEvent evt) {
        // Progress value changes are ignored; only state transitions update the panel.
        if ("state".equals(evt.getPropertyName())) {
            if (evt.getNewValue() == SwingWorker.StateValue.STARTED) {
                this.parent.progressBar.setString("Comparing (" +
                        this.parent.getPending() + ")...");
                this.parent.progressBar.setStringPainted(true);
                this.parent.progressBar.setVisible(true);
                this.parent.action.setEnabled(true);
            } else {
                this.parent.progressBar.setVisible(false);
                this.parent.action.setEnabled(false);
            }
        }
    }
} // ProgressListener
