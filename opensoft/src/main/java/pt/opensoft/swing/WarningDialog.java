/*
 * Passes the parent, title and message to MessageDialog with the fixed arguments 2 and true.
 */
package pt.opensoft.swing;

import java.awt.Component;

/**
 * Warning message dialog.
 */
public class WarningDialog extends MessageDialog {
    public WarningDialog(Component parent, String title, String message) {
        super(parent, title, message, 2, true);
    }
}
