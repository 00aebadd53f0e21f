/*
 * Reads text from the entries of a zip archive, decoding bytes with the given encoding or
 * ISO-8859-1 by default. Moving between entries is passed to the wrapped ZipInputStream. Calling
 * closeEntry before nextEntry keeps text decoded from one entry out of the next.
 */
package pt.opensoft.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ZipReader extends BufferedReader {

	public final static String DEFAULT_ENCODING = "ISO8859_1";

	private ZipInputStream zin;

	public ZipReader(String name) throws IOException {
		this(new ZipInputStream(name), DEFAULT_ENCODING);
	}

	public ZipReader(String name, String encoding) throws IOException {
		this(new ZipInputStream(name), encoding);
	}

	public ZipReader(File file) throws IOException {
		this(new ZipInputStream(file), DEFAULT_ENCODING);
	}

	public ZipReader(File file, String encoding) throws IOException {
		this(new ZipInputStream(file), encoding);
	}

	public ZipReader(InputStream in) throws IOException {
		this(new ZipInputStream(in), DEFAULT_ENCODING);
	}

	private ZipReader(ZipInputStream zin, String encoding) throws UnsupportedEncodingException {
		super(new InputStreamReader(zin, encoding));
		this.zin = zin;
	}

	public boolean hasMoreEntries() throws IOException {
		return zin.hasMoreEntries();
	}

	public ZipEntry nextEntry() throws IOException {
		return zin.nextEntry();
	}

	/**
	 * The rest of the entry is read and dropped first, so text that this reader has already
	 * buffered does not start the next entry.
	 */
	public void closeEntry() throws IOException {
		// Skipping to the end of the entry also consumes characters held in this reader's buffer,
		// which closing the stream entry alone would leave behind.
		skip(Long.MAX_VALUE);
		zin.closeEntry();
	}
}
