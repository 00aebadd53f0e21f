package pt.opensoft.io;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.zip.CRC32;

import pt.opensoft.util.SystemParameters;

/**
 * This class adds certain features to the functionality of java.util.zip.ZipOutputStream
 *
 * <ul>
 * <li>Does not require a ZipEntry object passed to putNextEntry</li>
 * </ul>
 */
public class ZipOutputStream extends PrintStream {

	public final static int FILE_BLOCK_SIZE = SystemParameters.FILE_BLOCK_SIZE;

	private java.util.zip.ZipOutputStream zos;
	private ZipEntry entry;

	public ZipOutputStream(String name) throws IOException {
		this(new FileOutputStream(name));
	}

	public ZipOutputStream(File file) throws IOException {
		this(new FileOutputStream(file));
	}

	public ZipOutputStream(OutputStream out) throws IOException {
		this(new java.util.zip.ZipOutputStream(new BufferedOutputStream(out, FILE_BLOCK_SIZE)));
	}

	private ZipOutputStream(java.util.zip.ZipOutputStream zos) {
		// Printed bytes go to the entry most recently opened through newEntry.
		super(zos);
		this.zos = zos;
	}

	/**
	 * Creates a new entry, defaulting to deflated.
	 * 
	 * @param name  zip entry name
	 * @return      zip entry
	 */
	public ZipEntry newEntry(String name) throws IOException {
		return newEntry(name, true);
	}

	/**
	 * Creates a new entry.
	 * 
	 * @param name      zip entry name
	 * @param deflated  if the zip entry should be deflated, or stored
	 * @return          zip entry
	 */
	public ZipEntry newEntry(String name, boolean deflated) throws IOException {
		// putNextEntry closes any open entry, but bytes still buffered in this PrintStream are not
		// flushed first. Call closeEntry before starting another. A stored entry still open is
		// written first.
		if (entry != null && !entry.isDeflated()) {
			closeEntry();
		}
		entry = new ZipEntry(name);
		entry.setMethod(deflated ? ZipEntry.DEFLATED : ZipEntry.STORED);
		if (deflated) {
			zos.putNextEntry(entry);
		} else {
			// A stored entry needs its size and CRC before its data: the bytes are kept until
			// closeEntry.
			out = new ByteArrayOutputStream();
		}
		return entry;
	}

	public void closeEntry() throws IOException {
		// Pushes buffered output into the current entry before it is closed; otherwise those bytes
		// would land in the next entry.
		flush();
		if (entry != null && !entry.isDeflated()) {
			byte[] data = ((ByteArrayOutputStream) out).toByteArray();
			CRC32 crc = new CRC32();
			crc.update(data);
			entry.setSize(data.length);
			entry.setCompressedSize(data.length);
			entry.setCrc(crc.getValue());
			out = zos;
			zos.putNextEntry(entry);
			zos.write(data);
		}
		zos.closeEntry();
		entry = null;
	}

	public void close() {
		// A stored entry still open is written before the archive is closed.
		if (entry != null && !entry.isDeflated()) {
			try {
				closeEntry();
			} catch (IOException e) {
				setError();
			}
		}
		super.close();
	}
}
