/*
 * Shows a blocking information message box, without a beep, through MessageDialog's four-argument
 * constructor.
 */
package pt.opensoft.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

public class InfoDialog extends MessageDialog {
	public InfoDialog(Component parent, String title, String message) {
		super(parent, title, message, JOptionPane.INFORMATION_MESSAGE);
	}
};
