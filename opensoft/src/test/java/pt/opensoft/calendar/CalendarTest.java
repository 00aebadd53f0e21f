package pt.opensoft.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.opensoft.util.Date;
import pt.opensoft.util.DateTime;

public class CalendarTest {

	@Test
	public void nonWorkingDays() {
		assertTrue(NonWorkingDays.isNonWorkingDay(new DateTime("2003-12-24 15:00:00")));
		assertTrue(NonWorkingDays.isNonWorkingDay(new DateTime("2008-12-20 15:00:00")));
		assertTrue(NonWorkingDays.isNonWorkingDay(new Date(2008, 11, 21)));
		assertFalse(NonWorkingDays.isNonWorkingDay(new DateTime("2008-12-23 15:00:00")));
		NonWorkingDays.add(new Date(2008, 11, 23));
		assertTrue(NonWorkingDays.isNonWorkingDay(new DateTime("2008-12-23 15:00:00")));
	}

	@Test
	public void holidays() {
		Holiday natal = new FixedHoliday(Holiday.PORTUGAL, "Natal", 11, 25);
		assertEquals("PT - Natal = 1225", natal.toString());
		assertEquals("2008-12-25", natal.getDate(2008).formatDate());
		assertTrue(natal.contains("PT", new DateTime("2008-12-25 18:00:00")));
		assertFalse(natal.contains("ES", new DateTime("2008-12-25 18:00:00")));
		assertEquals("2009-04-10", new EasterHoliday("PT", "Sexta-feira Santa", -2).getDate(2009).formatDate());
		new FixedHoliday("PT", "29 de Fevereiro", 1, 29);
	}

	@Test(expected = IllegalArgumentException.class)
	public void impossibleHoliday() {
		new FixedHoliday("PT", "x", 3, 31);
	}
}
