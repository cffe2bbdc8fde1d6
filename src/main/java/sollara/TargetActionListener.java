/*
 * Adapter that forwards every action event unchanged to the ComparePanel's
 * filterComboActionPerformed handler.
 */
package sollara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TargetActionListener implements ActionListener {

	private ComparePanel target;

	TargetActionListener(ComparePanel target) {
		this.target = target;
	}

	public final void actionPerformed(ActionEvent ae) {
		target.filterComboActionPerformed(ae);
	}

}
