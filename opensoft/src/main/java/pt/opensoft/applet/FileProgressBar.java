package pt.opensoft.applet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import pt.opensoft.io.ProgressInputStream;

/**
 * This class can be used to monitor the reading of a file.
 * 
 * @see InputStream
 */
public class FileProgressBar extends ProgressBar {

	public InputStream monitor(String filename) throws IOException {
		return monitor(new File(filename));
	}
	
	public InputStream monitor(File file) throws IOException {

		// The maximum is the file length in bytes, so progress values fed to this bar count bytes.
		setMaximum(file.length());
		
		return new ProgressInputStream(file, this);
	}
}
