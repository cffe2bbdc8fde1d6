/*
 * Opens a directory-only chooser centred on the dialog's owner frame and writes the chosen path
 * into the text field that matches the button that fired the event, so one listener can serve
 * either path button.
 */
package sollara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class LeftPathListener implements ActionListener {

	private NewSyncTaskDialog dialog;

	LeftPathListener(NewSyncTaskDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Choose a directory");
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int result = fc.showOpenDialog(dialog.owner);
        // Cancelling or closing the chooser leaves both fields unchanged.
        if (result == JFileChooser.APPROVE_OPTION) {
			if (source == dialog.leftButton) {
	            dialog.leftField.setText(fc.getSelectedFile().toString());
			} else if (source == dialog.rightButton) {
		        dialog.rightField.setText(fc.getSelectedFile().toString());
			} else {
				// Reached only when the event source is neither path button.
				System.out.println("Unhandled operation.");
			}
        }
	}

}
