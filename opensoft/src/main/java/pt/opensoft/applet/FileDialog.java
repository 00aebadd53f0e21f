/*
 * Wraps the AWT file dialog in a modal load or save prompt and turns the user's choice into a
 * File. The starting path is split into a directory and a preselected file name. The class is
 * itself a project Frame, and the first constructor uses it as the dialog's owner.
 */
package pt.opensoft.applet;

import java.io.File;

import pt.opensoft.io.FileUtil;

public class FileDialog extends Frame {

	public static final int LOAD = java.awt.FileDialog.LOAD;
	public static final int SAVE = java.awt.FileDialog.SAVE;

	protected java.awt.FileDialog dialog;

	protected FileDialog(String title, String dir, int mode) {

		super(title);

		dialog = new java.awt.FileDialog(this, title, mode);

		dialog.setDirectory(FileUtil.getDirectory(dir));
		dialog.setFile(FileUtil.getFilename(dir));
	}

	protected FileDialog(java.awt.Frame parent, String title, String dir, int mode) {

		super(title);

		dialog = new java.awt.FileDialog(parent, title, mode);

		dialog.setDirectory(FileUtil.getDirectory(dir));
		dialog.setFile(FileUtil.getFilename(dir));
	}

	public File getPath() {

		// Showing the modal AWT dialog blocks until the user picks a file or cancels.
		dialog.setVisible(true);

		Window.center(dialog);

		dialog.setVisible(false);

		String dirname = dialog.getDirectory();
		String filename = dialog.getFile();

		dialog.dispose();

		// A null file name means the user cancelled.
		if (filename == null) {
			return null;
		}

		if (dirname == null) {
			return new File(filename);
		}

		return new File(dirname, filename);
	}
}
