/*
 * Opens the file dialog in save mode, owned by a frame of its own.
 */
package pt.opensoft.applet;

public class FileSaveDialog extends FileDialog {

	public FileSaveDialog(String title, String dir) {
		super(title, dir, SAVE);
	}
}
