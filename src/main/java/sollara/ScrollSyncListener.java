package sollara;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

final class ScrollSyncListener implements AdjustmentListener {
    private SyncPanel s;
    
    ScrollSyncListener(final SyncPanel s) {
        this.s = s;
    }

    public final void adjustmentValueChanged(final AdjustmentEvent e) {
        final JScrollBar sb = (JScrollBar) e.getSource();
        if(sb == s.leftScroll.getVerticalScrollBar()) {
            s.rightScroll.getVerticalScrollBar().setValue(sb.getValue());
        } else if(sb == s.rightScroll.getVerticalScrollBar()) {
            s.leftScroll.getVerticalScrollBar().setValue(sb.getValue());
        }
    }
}
