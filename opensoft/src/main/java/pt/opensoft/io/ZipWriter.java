/*
 * Writes text into the entries of a zip archive, encoding characters with the given encoding or
 * ISO-8859-1 by default. Creating and closing entries is passed to the wrapped ZipOutputStream;
 * text written after newEntry goes into that entry until closeEntry.
 */
package pt.opensoft.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class ZipWriter extends PrintWriter {

	public final static String DEFAULT_ENCODING = "ISO8859_1";

	private ZipOutputStream zos;

	public ZipWriter(String name) throws IOException {
		this(new ZipOutputStream(name), DEFAULT_ENCODING);
	}

	public ZipWriter(String name, String encoding) throws IOException {
		this(new ZipOutputStream(name), encoding);
	}

	public ZipWriter(File file) throws IOException {
		this(new ZipOutputStream(file), DEFAULT_ENCODING);
	}

	public ZipWriter(File file, String encoding) throws IOException {
		this(new ZipOutputStream(file), encoding);
	}

	public ZipWriter(OutputStream out) throws IOException {
		this(new ZipOutputStream(out), DEFAULT_ENCODING);
	}

	public ZipWriter(OutputStream out, String encoding) throws IOException {
		this(new ZipOutputStream(out), encoding);
	}

	private ZipWriter(ZipOutputStream out, String encoding) throws IOException {
		super(new OutputStreamWriter(out, encoding));
		this.zos = out;
	}

	/**
	 * Deflated by default, the same as ZipOutputStream.newEntry(String).
	 */
	public ZipEntry newEntry(String name) throws IOException {
		return zos.newEntry(name, true);
	}

	public ZipEntry newEntry(String name, boolean deflated) throws IOException {
		return zos.newEntry(name, deflated);
	}

	public void closeEntry() throws IOException {
		// Characters still held by this writer and its encoder are pushed into the current entry
		// first; without this they would reach the next entry or be lost.
		flush();
		zos.closeEntry();
	}
}
