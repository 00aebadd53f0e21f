/*
 * Opens the file dialog in load mode, owned either by itself or by the frame it is given.
 */
package pt.opensoft.applet;

public class FileLoadDialog extends FileDialog {

	public FileLoadDialog(String title, String dir) {
		super(title, dir, LOAD);
	}

	public FileLoadDialog(java.awt.Frame parent, String title, String dir) {
		super(parent, title, dir, LOAD);
	}
}
