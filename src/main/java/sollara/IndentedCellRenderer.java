/*
 * Renders table cell text indented by two spaces, showing null as blank.
 */
package sollara;

import javax.swing.table.DefaultTableCellRenderer;

final class IndentedCellRenderer extends DefaultTableCellRenderer {

    @Override
    protected final void setValue(Object value) {
        this.setText((value == null) ? "" : ("  " + value.toString()));
    }

} // IndentedCellRenderer
