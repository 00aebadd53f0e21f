/*
 * Writes small Latin-1 files into a temporary folder and checks what the HTML helpers make of
 * them: the calendar reader and renderer, in-place conversion of accented text to character
 * references, the log tail renderer and the numeric formatter. The calendar test also rewrites the
 * events file, moves its modification time forward and checks that reload replaces the earlier
 * events. The log test sends a Logger's output into a file by swapping System.out, then renders
 * the file's tail as HTML rows.
 */
package pt.opensoft.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.io.FileUtil;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.DateTime;

public class HtmlFilesJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Encodes as ISO-8859-1 so each accented character is one byte, matching the XML's declared
	 * encoding.
	 */
	File write(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
		return file;
	}

	@Test
	public void calendar() throws Exception {
		File file = write("calendario.xml", "<?xml version='1.0' encoding='ISO-8859-1'?><calendario><event date='2008-04-10' limit='IRS'>Fim do prazo <b>IRS</b></event>"
				+ "<event date='2008-04-25'>Sess\u00e3o solene</event><event date='2008-04-10'>Outro</event></calendario>");
		CalendarioEvents events = new CalendarioEvents(file);
		// Only the event carrying limit='IRS' counts; the other 2008-04-10 event has no limit.
		assertEquals("[2008-04-10]", events.getLimits("IRS").toString());
		CalendarioRenderer renderer = new CalendarioRenderer(events);
		// The month argument counts from zero, so 3 is April, as the 2008-04 links below show.
		DateTime april = new DateTime(2008, 3, 1);
		String month = renderer.render(april);
		assertTrue(month.indexOf("<TD class=calE><a href='/calendario.jsp?month=2008-04#10'>10</a>") > 0);
		assertTrue(month.indexOf("<a title='Dia da Liberdade' href='/calendario.jsp?month=2008-04#25'>F</a>") > 0);
		// April 1, 2008 was a Tuesday; one blank cell before it means weeks start on Monday.
		assertTrue(month.indexOf("<TD class=cal>&nbsp;</TD>\n<TD class=cal>1</TD>") > 0);
		// Events of the same day are joined with <br>, and their markup is kept as is.
		assertTrue(renderer.renderEnvents(april).indexOf("Fim do prazo <b>IRS</b><br>Outro</TD>") > 0);
		// Month 4 is May, which has no events.
		assertTrue(renderer.renderEnvents(new DateTime(2008, 4, 1)).indexOf("N\u00e3o existem eventos") > 0);

		write("calendario.xml", "<calendario><event date='2008-05-02'>Novo</event></calendario>");
		// Moving the time forward two seconds makes the rewrite look newer even where file times
		// are kept in whole seconds.
		file.setLastModified(file.lastModified() + 2000);
		assertTrue(events.wasModified());
		events.reload();
		assertFalse(events.contains("2008-04-10"));
		assertTrue(events.containsMonth("2008-05"));

		// A missing file gives null for any date instead of throwing.
		assertNull(new CalendarioEvents(new File(folder.getRoot(), "nao-existe.xml")).getEvents("2008-05-02"));
	}

	@Test
	public void calendarOfAMonthStartingOnSunday() throws Exception {
		CalendarioEvents events = new CalendarioEvents(write("calendario.xml", "<calendario/>"));
		// June 2008 starts on a Sunday, the most blank leading cells a Monday-first week can have;
		// equal split counts mean every opened row is closed.
		String month = new CalendarioRenderer(events).render(new DateTime(2008, 5, 1));
		assertEquals(month.split("<TR").length, month.split("</TR>").length);
	}

	@Test
	public void latinToHtml() throws Exception {
		File file = write("texto.txt", "Declara\u00e7\u00e3o\nN\u00famero\n");
		// Rewrites the file in place, turning each non-ASCII character into a numeric reference.
		LatinToHtml.toHtml(file);
		assertEquals("Declara&#231;&#227;o\nN&#250;mero\n", FileUtil.readFile(file).replaceAll("\r", ""));
		assertEquals("<b>&#231;</b>", SpecialCharsProcessor.toHtml("<b>\u00e7</b>"));
	}

	@Test
	public void logTail() throws Exception {
		File file = new File(folder.getRoot(), "app.log");
		PrintStream console = System.out;
		// Autoflush with Latin-1 so every logged line reaches the file before it is read back.
		PrintStream log = new PrintStream(new FileOutputStream(file), true, "ISO-8859-1");
		System.setOut(log);
		try {
			// Each pushed tag shows up as its own column in the rendered row, after the numeric
			// code 120.
			Logger logger = Logger.getDefault().getWrapper();
			logger.push("M37");
			logger.push("Entregar");
			logger.info(120, "declara\u00e7\u00e3o entregue");
			logger.error("falhou", new IllegalStateException("sem liga\u00e7\u00e3o"));
		} finally {
			System.setOut(console);
			log.close();
		}
		// Renders at most the last 10 lines; carriage returns are dropped so the checks hold on
		// any platform.
		String html = new LogRenderer().renderTail(file, 10).replaceAll("\r", "");
		assertTrue(html, html.indexOf("<TD align=right nowrap style='color: blue;'>120</TD>\n"
				+ "<TD nowrap style='color: blue;'>M37</TD>\n<TD nowrap style='color: blue;'>Entregar</TD>\n") > 0);
		assertTrue(html, html.indexOf("declara&#231;&#227;o entregue</TD>") > 0);
		assertTrue(html, html.indexOf("<TD colspan=7 style='color: red;'><PRE>java.lang.IllegalStateException: sem liga") > 0);
	}

	@Test
	public void formatter() {
		HtmlFormatter formatter = HtmlFormatter.instance();
		// The last two digits become decimals after a comma and a plus sign is dropped: "+12345"
		// gives 123,45.
		assertEquals("123,45", formatter.getNumeric("+12345", 8, 2));
		// A minus sign is kept even with a space between it and the digits.
		assertEquals("-123,45", formatter.getNumeric("- 12345", 8, 2));
		// A value of all zeros renders as one non-breaking space per input digit.
		assertEquals("&nbsp;&nbsp;&nbsp;", formatter.getNumeric("000", 3, 2));
	}
}
