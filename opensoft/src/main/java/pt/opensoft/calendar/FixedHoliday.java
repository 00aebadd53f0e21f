package pt.opensoft.calendar;

import pt.opensoft.util.DateTime;

/**
 * Feriado que cai todos os anos no mesmo dia do mesmo mes.
 */
public class FixedHoliday extends Holiday {

    public FixedHoliday(String region, String name, int month, int day) {
        super(region, name, month, day);
    }

    public boolean contains(String holidayRegion, DateTime datetime) {
        return region.equals(holidayRegion) && month == datetime.getMonth() && day == datetime.getDay();
    }
}
