/*
 * Checks the project's date types against fixed dates. It covers parsing, formatting, date
 * arithmetic, month and weekday names, timestamps with fractions, quarters, and holiday and week
 * queries.
 */
package pt.opensoft.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class DateJobsTest {

	@Test
	public void parseFormatAndAdd() {
		// addHours moves d itself: afterwards d reads 29 February, the 2008 leap day in a month of
		// 29 days, and addDays then gives 1 March.
		DateTime d = new DateTime("2008-02-28 23:30:00");
		assertEquals("2008-02-29 00:30:00", d.addHours(1).toString());
		assertEquals(2008, d.getYear());
		assertEquals(Calendar.FEBRUARY, d.getMonth());
		assertEquals(29, d.getDay());
		assertEquals(29, d.getMonthDays());
		// Weekdays count from Sunday as 1, so Friday 29 February is 6. Months count from 0, as
		// with Calendar.FEBRUARY and with Month.getName(2) for March.
		assertEquals(6, d.getWeekDay());
		assertEquals("Fevereiro", d.getMonthName());
		assertEquals("2008-03-01", d.addDays(1).formatDate());
		assertEquals("01/03/2008", new DateTime("01032008", "ddMMyyyy").format("dd/MM/yyyy"));
		// Date takes a 0-based month, so 11 is December. It keeps no time of day, so 10:11:12 is
		// dropped before the comparison.
		assertEquals(new Date(2003, 11, 24).getTime(), new Date(new DateTime("2003-12-24 10:11:12")).getTime());
		assertEquals("Mar\u00e7o", Month.getName(2));
		assertEquals(7, Week.getWeekDay("S\u00e1bado"));
		assertEquals(2, Week.getWeekDay("segunda-feira"));
		assertEquals(-1, Week.getWeekDay("funday"));
		assertEquals(new DateTime().getYear(), new Year().getYear());
	}

	/**
	 * 30 February throws InvalidDate rather than rolling over into March.
	 */
	@Test(expected = InvalidDate.class)
	public void impossibleDateIsRefused() {
		new DateTime("2008-02-30 10:00:00");
	}

	@Test
	public void timesOfDay() {
		Time time = new Time("10:20:30");
		assertEquals("10:20:30", time.toString());
		// Counts milliseconds from ZERO_TIME: 10 h 20 min 30 s is 37230 s, or 37230000 ms.
		assertEquals((10 * 3600 + 20 * 60 + 30) * 1000L, time.getMillis() - Time.ZERO_TIME.getMillis());
		assertEquals("23:59:58", new Time(23, 59, 58).toString());
	}

	@Test
	public void timestampKeepsTheFraction() {
		Timestamp ts = new Timestamp("2005-07-22-19.33.00.443146", Timestamp.TIMESTAMP_FORMAT, false);
		assertEquals("2005-07-22-19.33.00.443146", ts.formatTimestamp());
		assertEquals("2005-07-22 19:33:00", ts.formatDateTime());
		java.sql.Timestamp sql = new java.sql.Timestamp(new DateTime("2005-07-22 19:33:00").getTime());
		// setNanos(443146) is 443146 ns, about 443 microseconds, so the six-digit fraction prints
		// 000443, not 443146.
		sql.setNanos(443146);
		assertEquals("2005-07-22-19.33.00.000443", new Timestamp(sql, Timestamp.TIMESTAMP_FORMAT).formatTimestamp());
	}

	@Test
	public void quarters() {
		Quarter q = new Quarter(2008, 4);
		assertEquals(4, q.getQuarter());
		// Quarter 4 runs from 1 October 00:00:00.000 to 31 December 23:59:59.999. May falls in
		// quarter 2.
		assertEquals("2008-10-01 00:00:00.000", q.getFirstDate().format("yyyy-MM-dd HH:mm:ss.SSS"));
		assertEquals("2008-12-31 23:59:59.999", q.getLastDate().format("yyyy-MM-dd HH:mm:ss.SSS"));
		assertTrue(q.contains(new DateTime("2008-12-31 23:59:59")));
		assertFalse(q.contains(new DateTime("2009-01-01 00:00:00")));
		assertEquals(2, new Quarter(new DateTime("2008-05-10 00:00:00")).getQuarter());
		assertEquals("1\u00ba Tri", Quarter.getQuarterShortName(1));
	}

	@Test
	public void calendarPageQueries() {
		DateTime carnaval = new DateTime("2008-02-05 10:00:00");
		assertTrue(carnaval.isCarnaval());
		assertTrue(carnaval.isHoliday());
		assertEquals(1, new DateTime("2008-12-25 00:00:00").getHolidays().size());
		assertTrue(new DateTime("2008-12-26 00:00:00").getHolidays().isEmpty());
		// Weeks run Monday to Sunday here: Monday 22 and Sunday 28 December share a week, but
		// Sunday 21 and Monday 22 do not.
		assertTrue(new DateTime("2008-12-22 10:00:00").isSameWeek(new DateTime("2008-12-28 23:00:00")));
		assertFalse(new DateTime("2008-12-21 10:00:00").isSameWeek(new DateTime("2008-12-22 10:00:00")));
	}
}
