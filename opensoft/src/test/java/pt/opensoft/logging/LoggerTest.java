/*
 * Logs to a StringBuffer and checks the line layout: level, a bracketed date, an optional number,
 * then each pushed context in brackets and the text. It also checks that a wrapper keeps its own
 * context and level apart from the logger it wraps, that an exception's stack trace follows the
 * message line, and how level names are parsed.
 */
package pt.opensoft.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoggerTest {

    @Test
    public void linesCarryLevelDateEllapsedAndContextAndWrappersKeepTheirOwnState() {
        StringBuffer buffer = new StringBuffer();
        Logger logger = new StringBufferLogger(buffer);
        // Context text is printed inside brackets exactly as given, trailing spaces included.
        logger.push("APP   ");

        // The wrapper writes to the same buffer and prints the outer context, but its own push and
        // level change do not reach the logger: the logger's WARNING line has no "[trx]", its
        // DEBUG line is dropped, and its level stays INFO.
        Logger wrapper = logger.getWrapper();
        wrapper.push("trx");
        wrapper.setLevel(Level.DEBUG);
        // The number is printed as its own bracket after the date.
        wrapper.info(12, "done");
        wrapper.debug("detail");
        logger.debug("hidden at INFO");
        logger.warning("careful");

        String[] lines = buffer.toString().split(System.getProperty("line.separator"));
        assertEquals(3, lines.length);
        assertTrue(lines[0], lines[0].matches("\\[INFO\\] \\[[^\\[\\]]+\\] \\[12\\] \\[APP   \\] \\[trx\\] done"));
        assertTrue(lines[1], lines[1].startsWith("[DEBUG] ") && lines[1].endsWith("[APP   ] [trx] detail"));
        assertTrue(lines[2], lines[2].matches("\\[WARNING\\] \\[[^\\[\\]]+\\] \\[APP   \\] careful"));
        assertEquals(Level.INFO, logger.getLevel());
    }

    @Test
    public void anExceptionIsFollowedByItsStackTrace() {
        StringBuffer buffer = new StringBuffer();
        new StringBufferLogger(buffer).error("failed", new IllegalStateException("boom"));
        String[] lines = buffer.toString().split(System.getProperty("line.separator"));
        assertTrue(lines[0].startsWith("[ERROR] ") && lines[0].endsWith(" failed"));
        assertEquals("java.lang.IllegalStateException: boom", lines[1]);
        assertTrue(lines[2].startsWith("\tat "));
    }

    @Test
    public void parsesTheSimplelogNames() {
        assertEquals(Level.FINEST, Level.parse("trace"));
        assertEquals(Level.WARNING, Level.parse("warn"));
        // Parsing ignores case, and "fatal" maps to ERROR.
        assertEquals(Level.ERROR, Level.parse("Fatal"));
        // "off" maps to a number below ERROR's.
        assertTrue(Level.parse("off").getLevel() < Level.ERROR.getLevel());
    }
}
