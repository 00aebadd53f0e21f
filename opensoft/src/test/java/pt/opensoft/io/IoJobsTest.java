/*
 * Exercises the pt.opensoft.io helpers against temporary files: resource lookup through file then
 * classpath factories, fixed-length record parsing and formatting driven by an XML field spec, a
 * thread that watches a directory, regex filename filtering, progress reporting while reading, and
 * writing through an appender and reading the tail of a file. Each test creates its own files with
 * the file helper, under a fresh temporary folder.
 */
package pt.opensoft.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.html.HtmlFormatter;
import pt.opensoft.util.ListMap;

public class IoJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates parent directories first, so names such as "conf/a.txt" work, and writes the text as
     * ISO-8859-1.
     */
    private File file(String name, String text) throws IOException {
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
        return file;
    }

    @Test
    public void resourcesFromFilesThenTheClasspath() throws Exception {
        file("conf/a.txt", "do ficheiro");
        // Factories are added to ResourceLoader through static calls, so they add up across tests;
        // the file factory comes first, then the classpath one.
        ResourceLoader.addResourceFactory(new FileResourceFactory(tmp.getRoot().getPath()));
        ResourceLoader.addResourceFactory(new ClasspathResourceFactory());
        // A backslash path is asked for here, and the test expects it to find the file written as
        // conf/a.txt.
        assertEquals("do ficheiro", ReadUtil.read(ResourceLoader.getResourceStream("conf\\a.txt")));
        assertTrue(ReadUtil.read(ResourceLoader.getResourceStream("./PDF_Placer.xsd")).indexOf("Field") != -1);
        try {
            ResourceLoader.getResourceStream("conf/nao.txt");
            fail();
        } catch (ResourceNotFoundException e) {
            assertTrue(e.getMessage().endsWith("conf/nao.txt"));
        }
    }

    @Test
    public void fixedLengthRecords() throws Exception {
        // Field widths are 6, 8, 21, 1, 1, then 2 per entry of "linhas" with the entry count read
        // from field n, then 2: with n=2 a record is 43 characters.
        Element spec = new SAXBuilder().build(new StringReader("<r>"
            + "<field name='nome' length='6' type='text'/>"
            + "<field name='valor' length='8' type='amount'/>"
            + "<field name='nib' length='21' type='nib'/>"
            + "<field name='tipo' length='1' type='code'><textDescription name='A' value='Anual'/></field>"
            + "<field name='n' length='1' type='integer'/>"
            + "<field name='linhas' length='2' type='text' numEntries='n'/>"
            + "<field name='f' length='2' type='flag'><subField name='fa' length='2' type='check' checkTrue='X1'/></field>"
            + "</r>")).getRootElement();
        // Splits as "ANA   ", "00123456", "000312345678901234567", "A", "2", "ab" and "cd", then
        // "X1".
        String record = "ANA   00123456000312345678901234567A2abcdX1";
        FLVParser parser = new FLVParser(spec);
        ListMap values = parser.parseAndFormat(new StringReader(record));
        // The eight digits hold two decimals and are formatted with '.' for thousands and ',' for
        // decimals.
        assertEquals("1.234,56", values.get("valor"));
        assertEquals("0003.1234.56789012345.67", values.get("nib"));
        assertEquals("Anual", values.get("tipo"));
        // The two entries of "linhas" are joined in order.
        assertEquals("abcd", values.get("linhas"));
        assertEquals("X", values.get("fa"));
        // parse without formatting returns the raw field text.
        assertEquals("00123456", parser.parse(new StringReader(record)).get("valor"));
        try {
            // Twenty characters end inside the nib field, which starts at offset 14, so the error
            // names that field and offset.
            parser.parse(new StringReader(record.substring(0, 20)));
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage().endsWith("[field:nib]"));
            assertEquals(14, e.getErrorOffset());
        }
    }

    @Test
    public void aLoneMinusSignIsBlank() throws Exception {
        Element spec = new SAXBuilder().build(new StringReader("<r>"
            + "<field name='valor' length='8' type='amount'/>"
            + "<field name='n' length='3' type='integer'/>"
            + "</r>")).getRootElement();
        // "-       " fills the 8-wide amount and "-  " fills the 3-wide integer; each comes back
        // as spaces of the same width.
        ListMap values = new FLVParser(spec).parseAndFormat(new StringReader("-       -  "));
        assertEquals("        ", values.get("valor"));
        assertEquals("   ", values.get("n"));
        // A lone minus formatted for HTML becomes two non-breaking space entities.
        assertEquals("&nbsp;&nbsp;", HtmlFormatter.instance().getNumeric("- ", 2, 2));
    }

    @Test
    public void watchesADirectory() throws Exception {
        final List changed = new ArrayList();
        // Records the name of each file reported as changed; the list is only read after join,
        // once the thread has stopped.
        FileWatchdog watchdog = new FileWatchdog(tmp.getRoot()) {
            protected void doOnChange(File file) {
                changed.add(file.getName());
            }
        };
        watchdog.setDelay(50);
        watchdog.start();
        // Gives the watchdog time to start and check the empty folder before the file appears.
        Thread.sleep(200);
        file("a.txt", "a");
        // Six times the 50 ms delay, so the new file is seen; the assertion also shows it is
        // reported only once.
        Thread.sleep(300);
        watchdog.interrupt();
        watchdog.join();
        assertEquals("[a.txt]", changed.toString());
    }

    @Test
    public void listsMatchingFiles() throws Exception {
        file("Modelo37_2008.xml", "");
        file("modelo37_2009.XML", "");
        file("outro.xml", "");
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // The pattern is lower case yet both "Modelo37_2008.xml" and "modelo37_2009.XML" are
            // accepted, so matching ignores case; main prints to System.out, which is captured and
            // then restored in finally.
            RegularExpressionFilenameFilter.main(new String[] {tmp.getRoot().getPath(), "modelo37_\\d{4}\\.xml"});
        } finally {
            System.setOut(stdout);
        }
        String text = out.toString();
        assertTrue(text, text.startsWith("PROCESSING DIR: " + tmp.getRoot()));
        assertTrue(text, text.indexOf("ACCEPTED FILE: Modelo37_2008.xml") != -1);
        assertTrue(text, text.indexOf("ACCEPTED FILE: modelo37_2009.XML") != -1);
        assertTrue(text, text.indexOf("outro") == -1);
    }

    @Test
    public void progressWhileReadingAFile() throws Exception {
        // Ten bytes: reading 4 reports 4, one more byte 5, skipping 2 gives 7, and a read of 8
        // gets the last 3 for 10; the read at end of stream adds nothing.
        File file = file("dados.bin", "0123456789");
        final List progress = new ArrayList();
        ProgressInputStream in = new ProgressInputStream(file, new ProgressObserver() {
            public void setProgress(long value) {
                progress.add(new Long(value));
            }
        });
        in.read(new byte[4]);
        in.read();
        in.skip(2);
        in.read(new byte[8]);
        assertEquals(-1, in.read());
        in.close();
        assertEquals("[4, 5, 7, 10]", progress.toString());
    }

    @Test
    public void writerAppenderAndTailOfAFile() throws Exception {
        StringWriter writer = new StringWriter();
        WriterAppender appender = new WriterAppender(writer);
        appender.append("linha ").append(1).append('x');
        // "linha " is 6 characters, plus "1" and 'x', giving 8.
        assertEquals(8, appender.length());
        // reset returns an empty string, yet the text still reaches the writer by the time close
        // returns.
        assertEquals("", appender.reset());
        appender.close();
        assertEquals("linha 1x", writer.toString());

        final StringBuffer lines = new StringBuffer();
        // The file is 20 bytes, so its last 12 bytes are exactly "tres\nquatro\n" and only those
        // two lines are handed to the processor.
        FileUtil.processTail(file("log.txt", "um\ndois\ntres\nquatro\n"), 12, new LineProcessor() {
            public String process(String line) {
                lines.append(line).append(';');
                return null;
            }
        }, false);
        assertEquals("tres;quatro;", lines.toString());
    }
}
