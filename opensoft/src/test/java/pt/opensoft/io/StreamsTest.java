/*
 * Checks the project's stream classes: a ZIP round trip through ZipWriter, ZipReader and
 * ZipInputStream, a MultipleInputStream copied by a Pipe thread, a MaxSizeOutputStream that stops
 * at a byte limit, skipping across buffered data, and fixed-width fields written by
 * VariableSizeWriter and read back by VariableSizeReader, including date fields.
 */
package pt.opensoft.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An entry read only in part does not leak into the next one; a stored entry is written at close. */
    @Test
    public void zipRoundTrip() throws Exception {
        File zip = tmp.newFile("a.zip");
        ZipWriter writer = new ZipWriter(zip);
        writer.newEntry("um.txt");
        writer.print("primeira linha çã\nsegunda linha\n");
        writer.closeEntry();
        writer.newEntry("dois.txt");
        writer.print("outra entrada");
        writer.closeEntry();
        // The third entry is written without closeEntry; close has to finish it.
        writer.newEntry("tres.txt", false);
        writer.print("guardada");
        writer.close();

        ZipReader reader = new ZipReader(zip);
        StringBuffer text = new StringBuffer();
        while (reader.hasMoreEntries()) {
            // Only the first line of each entry is read; closeEntry skips the rest, so the next
            // entry starts at its own text.
            text.append(reader.nextEntry().getName()).append(": ").append(reader.readLine()).append('\n');
            reader.closeEntry();
        }
        reader.close();
        assertEquals("um.txt: primeira linha çã\ndois.txt: outra entrada\ntres.txt: guardada\n", text.toString());

        ZipInputStream in = new ZipInputStream(zip);
        in.nextEntry();
        // One byte of "um.txt" is read and the rest skipped by closeEntry, and the next entry then
        // starts at its own first byte 'o'.
        assertEquals('p', in.read());
        in.closeEntry();
        assertEquals("dois.txt", in.nextEntry().getName());
        assertEquals('o', in.read());
        in.close();
    }

    @Test
    public void pipeConcatenateAndCap() throws Exception {
        MultipleInputStream in = new MultipleInputStream(new ByteArrayInputStream("abc".getBytes()));
        in.addInputStream(new ByteArrayInputStream("def".getBytes()));
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The Pipe copies on its own thread, 2 bytes at a time, across both streams in order; join
        // waits for the copy to finish before the result is checked.
        Pipe pipe = new Pipe(in, copy, 2);
        pipe.start();
        pipe.join();
        assertFalse(pipe.hasException());
        assertEquals("abcdef", copy.toString());

        ByteArrayOutputStream capped = new ByteArrayOutputStream();
        MaxSizeOutputStream out = new MaxSizeOutputStream(capped, 5);
        out.write("abc".getBytes());
        try {
            // "abc" plus "defg" would be 7 bytes against a cap of 5: the write throws, but "de"
            // has already gone through, so after flush the output holds "abcde".
            out.write("defg".getBytes());
            fail();
        } catch (IOException e) {
            assertEquals("tried to write more than 5 bytes", e.getMessage());
        }
        out.flush();
        assertEquals("abcde", capped.toString());
    }

    @Test
    public void skipFinishesTheCurrentStreamFirst() throws Exception {
        // A buffer of 4 holds "bcd" once 'a' is read; skip(5) must still return 5 rather than the
        // 3 buffered bytes, landing on 'g' before the second stream is reached.
        MultipleInputStream in = new MultipleInputStream(new BufferedInputStream(new ByteArrayInputStream("abcdefgh".getBytes()), 4));
        in.addInputStream(new ByteArrayInputStream("ijk".getBytes()));
        assertEquals('a', in.read());
        assertEquals(5, in.skip(5));
        assertEquals('g', in.read());
    }

    @Test
    public void fixedWidthFields() throws Exception {
        StringWriter text = new StringWriter();
        // Each line is 20 characters wide: "NOME" padded to 6, 42 zero-padded to "00042", "12345"
        // as is, making 16, and writeln fills the last 4 with spaces.
        VariableSizeWriter writer = new VariableSizeWriter(text, 20);
        writer.writeString("NOME", 6);
        writer.writeNumeric(42, 5);
        writer.writeNumeric("12345", 5);
        writer.writeln();
        writer.flush();
        assertEquals("NOME  0004212345    " + System.getProperty("line.separator"), text.toString());

        VariableSizeReader reader = new VariableSizeReader(text.toString());
        assertEquals("NOME  ", reader.readString(6));
        assertEquals(42, reader.readInt(5));
        // "12345" read with 2 decimals is 123.45.
        assertEquals(123.45, reader.readDouble(5, 2), 0);
        try {
            // Only the 4 padding spaces and the line separator are left, fewer than 10 characters,
            // so the read fails.
            reader.readString(10);
            fail();
        } catch (IOException e) {
            assertEquals("Incomplete message. Expecting more data...", e.getMessage());
        }
    }

    @Test
    public void dateTimeFieldLongerThanSixteen() throws Exception {
        String format = "yyyy-MM-dd HH:mm:ss";
        VariableSizeReader reader = new VariableSizeReader("2008-04-15 10:30:000000000000000000000");
        // The first read takes as many characters as the 19-character format.
        assertEquals("2008-04-15 10:30:00", reader.readDate(format).format(format));
        // The characters that remain are all zeros and give null rather than a date.
        assertNull(reader.readDate(format));
    }
}
