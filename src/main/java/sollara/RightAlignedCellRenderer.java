/*
 * Renders table cell text aligned to the trailing edge with one space of padding, showing null as
 * blank.
 */
package sollara;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class RightAlignedCellRenderer extends DefaultTableCellRenderer {

    @Override
    protected final void setValue(Object value) {
        // Set on each call because the renderer instance is shared by every cell it paints.
        this.setHorizontalAlignment(SwingConstants.TRAILING);
        this.setText((value == null) ? "" : (value.toString() + " "));
    } // protected final void setValue(Object value)

} // RightAlignedCellRenderer
