package pt.opensoft.io;

import java.io.File;

/**
 * This class represents a member of a zip archive.
 * The java.util.zip version has an awkward setMethod
 * method that doesn't fit well into Java's getter/setter scheme.
 *
 */
public class ZipEntry extends java.util.zip.ZipEntry {

	public ZipEntry(java.util.zip.ZipEntry e) {
		super(e);
	}

	public ZipEntry(String name) {
		super(name);
	}

	public File getFile() {
		return new File(getName());
	}

	/**
	 * getMethod is -1 until set, so a fresh entry is neither deflated nor stored.
	 */
	public boolean isDeflated() {
		return getMethod() == DEFLATED;
	}

	public boolean isStored() {
		return getMethod() == STORED;
	}

	public void setDeflated() {
		setDeflated(true);
	}

	public void setDeflated(boolean deflated) {
		setMethod(deflated ? DEFLATED : STORED);
	}

	public void setStored() {
		setStored(true);
	}

	/**
	 * Mirror of setDeflated: setStored(false) means deflated.
	 */
	public void setStored(boolean stored) {
		setMethod(stored ? STORED : DEFLATED);
	}
}
