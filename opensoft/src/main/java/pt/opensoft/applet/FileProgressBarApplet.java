/*
 * Applet hosting one FileProgressBar inside its border panel. monitor hands the file to the bar,
 * which sets its maximum to the file length, and init styles the bar from the "arc", "chunks",
 * "depth", "drawLabel" and "spacing" parameters.
 */
package pt.opensoft.applet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileProgressBarApplet extends Applet {

	protected FileProgressBar progress = new FileProgressBar();

	public FileProgressBarApplet() {
		getContainer().add(progress);
	}
	
	/**
	 * @see pt.opensoft.applet.FileProgressBar#monitor(java.io.File)
	 */
	public InputStream monitor(File file) throws IOException {
		return progress.monitor(file);
	}

	/**
	 * @see pt.opensoft.applet.FileProgressBar#reset()
	 */
	public void reset() {
		progress.reset();
		invalidate();
		repaint();
	}
	
	public void init() {

		// Runs first so the applet's colours, font and border are in place before the bar's own
		// settings; a non-numeric parameter raises NumberFormatException.
		super.init();

		progress.setArc(getParameter("arc"));
		progress.setChunks(getParameter("chunks"));
		progress.setAntiAlias(getParameter("depth"));
		progress.setDrawLabel(getParameter("drawLabel"));
		progress.setSpacing(getParameter("spacing"));

		progress.invalidate();
		progress.repaint();
	}
}
