package pt.opensoft.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import pt.opensoft.util.SystemParameters;

public class ZipInputStream extends BufferedInputStream {

	public final static int FILE_BLOCK_SIZE = SystemParameters.FILE_BLOCK_SIZE;

	private java.util.zip.ZipInputStream zin;
	private ZipEntry entry;
	/**
	 * True when hasMoreEntries has already fetched the entry nextEntry must return, so checking
	 * first does not skip one.
	 */
	private boolean gotNextEntry = false;

	public ZipInputStream(String name) throws IOException {
		this(new FileInputStream(name));
	}

	public ZipInputStream(File file) throws IOException {
		this(new FileInputStream(file));
	}

	public ZipInputStream(InputStream in) throws IOException {
		// Buffered both below and above the zip decoder, each with FILE_BLOCK_SIZE.
		this(new java.util.zip.ZipInputStream(new BufferedInputStream(in, FILE_BLOCK_SIZE)));
	}

	private ZipInputStream(java.util.zip.ZipInputStream zin) {
		super(zin, FILE_BLOCK_SIZE);
		this.zin = zin;
	}

	public boolean hasMoreEntries() throws IOException {
		if (!gotNextEntry) {
			pos = count;
			java.util.zip.ZipEntry nextEntry = zin.getNextEntry();
			if (nextEntry == null) return false;
			entry = new ZipEntry(nextEntry);
			gotNextEntry = true;
		}
		return (entry != null);
	}

	public ZipEntry nextEntry() throws IOException {
		if (!gotNextEntry) {
			// Without a prior hasMoreEntries, an exhausted archive yields null here and
			// null is returned to signal the end of the archive.
			pos = count;
			java.util.zip.ZipEntry nextEntry = zin.getNextEntry();
			entry = (nextEntry == null) ? null : new ZipEntry(nextEntry);
		}
		gotNextEntry = false;
		return entry;
	}

	/**
	 * Bytes of this entry still in the buffer are dropped, so they do not start the next entry.
	 */
	public void closeEntry() throws IOException {
		pos = count;
		zin.closeEntry();
	}
}
