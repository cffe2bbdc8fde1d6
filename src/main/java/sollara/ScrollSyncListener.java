/*
 * Keeps the panel's two vertical scroll bars at the same value: moving either one sets the other,
 * and events from any other bar are ignored.
 */
package sollara;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

final class ScrollSyncListener implements AdjustmentListener {
    private SyncPanel panel;
    
    ScrollSyncListener(final SyncPanel panel) {
        this.panel = panel;
    }

    public final void adjustmentValueChanged(final AdjustmentEvent e) {
        final JScrollBar sb = (JScrollBar) e.getSource();
        if(sb == panel.leftScroll.getVerticalScrollBar()) {
            // The raw value is copied, so both panes line up by pixel offset.
            panel.rightScroll.getVerticalScrollBar().setValue(sb.getValue());
        } else if(sb == panel.rightScroll.getVerticalScrollBar()) {
            panel.leftScroll.getVerticalScrollBar().setValue(sb.getValue());
        }
    }
}
