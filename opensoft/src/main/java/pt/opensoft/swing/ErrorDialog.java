/*
 * Beeps, then shows a blocking error message box through MessageDialog's constructor.
 */
package pt.opensoft.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ErrorDialog extends MessageDialog {
	public ErrorDialog(Component parent, String title, String message) {
		super(parent, title, message, JOptionPane.ERROR_MESSAGE, true);
	}
};
