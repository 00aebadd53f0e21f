/*
 * Modal warning box that shows one message line and an OK button. The constructor builds, centres
 * and shows the dialog with a beep, and returns only after the user dismisses it. The OK button
 * and the window's close control both hide and dispose it. Once it is closed, the hidden owner
 * frame created for it is disposed too.
 */
package pt.opensoft.applet;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class WarningDialog extends Dialog implements ActionListener, WindowListener {

	public WarningDialog(String message) {
		this("Atenção!", message);
	}

	public WarningDialog(String title, String message) {

		// A new project Frame that is never shown serves as the owner.
		super(new Frame(), title, true);

		setLayout(new BorderLayout());

		Label label = new Label(message);

		add(label);

		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));

		add(panel, BorderLayout.SOUTH);

		Button button = new Button("OK");

		button.addActionListener(this);

		panel.add(button);

		pack();

		addWindowListener(this);

		Window.center(this);
		Window.beep();

		// The dialog is modal, so the constructor blocks here until it is dismissed.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		setVisible(false);
		dispose();
	}

	public void windowClosed(WindowEvent e) {
		// Disposing the dialog fires this event, which then frees the owner frame.
		getOwner().dispose();
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}
}
