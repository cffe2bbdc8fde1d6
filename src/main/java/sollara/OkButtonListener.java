/*
 * Copies both trimmed paths into the dialog, records the event source as 1 for Ok or 2 for Cancel,
 * then disposes the dialog, which unblocks showDialog.
 */
package sollara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkButtonListener implements ActionListener {

	private NewSyncTaskDialog dialog;

	OkButtonListener(NewSyncTaskDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		// Paths are captured whichever button fired.
		dialog.leftPath = dialog.leftField.getText().trim();
		dialog.rightPath = dialog.rightField.getText().trim();
		// result: 1 = accepted, 2 = canceled
		if (source == dialog.okButton) {
			dialog.result = 1;
		} else if (source == dialog.cancelButton) {
			dialog.result = 2;
		}
		dialog.dispose();
	}

}
