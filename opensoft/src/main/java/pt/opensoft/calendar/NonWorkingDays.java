/*
 * Decides whether a date is a non-working day: a weekend by week-day number, or a date whose
 * getTime() equals one held in a shared static list.
 */
package pt.opensoft.calendar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.util.Date;
import pt.opensoft.util.DateTime;

public class NonWorkingDays
{
	private NonWorkingDays() {}
	
	private static final List nonWorkingDays = new ArrayList(10);
	static {
			// Seeded with one date when the class loads; add() appends more and accepts
			// duplicates.
			nonWorkingDays.add(new Date(2003,11,24));
	}

	public static void add(Date date) {
		nonWorkingDays.add(date);
	}
	
	public static boolean isNonWorkingDay(DateTime datetime) {
		Date date = new Date(datetime);
		return isNonWorkingDay(date);
	}
	public static boolean isNonWorkingDay(Date date) {
		int weekDay = date.getWeekDay();
		// Week days 7 and 1 are the weekend
		if(weekDay == 7 || weekDay == 1) {
			return true;
		}
		
		for(Iterator items = nonWorkingDays.iterator(); items.hasNext();) {
			Date nonWorkingDate = (Date)items.next();
			// A match needs identical millisecond values.
			if(nonWorkingDate.getTime() == date.getTime()) {
				return true;
			}
		}
		
		return false;
	}
}
