/*
 * Modal dialog that collects two directory paths for a sync task. initComponents builds two rows,
 * each a text field beside its chooser button, plus Ok and Cancel buttons. It passes this dialog
 * to listeners that write straight into its package-private fields: the path listeners fill
 * leftField and rightField, and OkButtonListener copies the trimmed text into leftPath and
 * rightPath, sets result and disposes the dialog. Because the dialog is modal, showDialog blocks
 * inside setVisible until disposal and then returns result, so callers read getLeftPath and
 * getRightPath only after it returns.
 */
package sollara;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.swingx.JXStatusBar;

public final class NewSyncTaskDialog extends JDialog {

	/**
	 * Parent frame that the path listeners use as the file chooser's parent.
	 */
	JFrame owner;
	String leftPath;
	String rightPath;
	/**
	 * Starts at 0; OkButtonListener stores 1 for Ok or 2 for Cancel, while closing through the
	 * window frame disposes the dialog without assigning it.
	 */
	int result;

	JButton cancelButton;
	JButton leftButton;
	JTextField leftField;
	JButton okButton;
	JButton rightButton;
	JTextField rightField;

	public NewSyncTaskDialog(java.awt.Frame parent, boolean modal) {
		super(parent, true);
		// Throws ClassCastException if the parent is a Frame but not a JFrame.
		owner = (JFrame) parent;
		initComponents();
	}

	private void initComponents() {

		JXStatusBar jXStatusBar1 = new JXStatusBar();
		JPanel jPanel1 = new JPanel();
		leftField = new JTextField();
		leftButton = new JButton();
		rightField = new JTextField();
		rightButton = new JButton();
		cancelButton = new JButton();
		okButton = new JButton();

		// Disposing on close also ends the blocking setVisible call in showDialog.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("New Sync Task");
		setLocationByPlatform(true);
		setModal(true);
		setName("NewSyncTaskDialog");

		jPanel1.setBorder(BorderFactory.createTitledBorder("Choose two different directory paths to sync:"));

		leftButton.setText("Left Path");
		leftButton.addActionListener(new LeftPathListener(this));

		rightButton.setText("Right Path");
		rightButton.addActionListener(new RightPathListener(this));

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// Each field starts at a preferred width of 259 and can stretch up to Short.MAX_VALUE with
		// the panel, while the buttons keep their own width to the right.
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
								.addComponent(rightField, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
								.addComponent(leftField, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
								.addComponent(leftButton)
								.addComponent(rightButton))
						.addContainerGap()));
		// Sizes both path buttons to the wider of the two.
		jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {leftButton, rightButton});

		// Each field shares a baseline with its button, and the final gap can grow, so any extra
		// height collects below the rows.
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(leftField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(leftButton))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(rightField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(rightButton))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new CancelButtonListener(this));

		okButton.setText("Ok");
		okButton.addActionListener(new OkButtonListener(this));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The TRAILING parallel group pushes Ok and Cancel to the right edge under the panel.
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(Alignment.TRAILING)
								.addComponent(jPanel1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(okButton)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(cancelButton)))
						.addContainerGap()));
		// Gives Ok and Cancel the same width.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(cancelButton)
								.addComponent(okButton))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// Sizes the dialog to its preferred layout before it is shown.
		pack();
	}

	public final int showDialog() {
		// Returns only after a listener or the close control disposes the modal dialog.
		this.setVisible(true);
		return result;
	}

	/**
	 * Null until OkButtonListener has run; once set, it holds trimmed field text, which may be
	 * empty.
	 */
	public final String getLeftPath() {
		return leftPath;
	}

	public final String getRightPath() {
		return rightPath;
	}

}
