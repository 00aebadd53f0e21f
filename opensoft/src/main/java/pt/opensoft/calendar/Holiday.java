/*
 * Abstract holiday fixed to a region, a zero-based month (Calendar style, 0 to 11) and a day of
 * month; subclasses decide membership through contains(). The constructor validates the month
 * before the day, and getID() renders the date as MMDD with a one-based month.
 */
package pt.opensoft.calendar;

import java.util.Calendar;

import pt.opensoft.util.Date;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.Month;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.StringUtil;

/**
 * Holiday. A Holiday occurs on a specific date every year in a given region.
 *
 */
public abstract class Holiday extends NamedObject {

    /** Constant for Portugal region */
    public static final String PORTUGAL = "PT";

    protected String region;
    protected int month;
    protected int day;

    /** Instantiates a new Holiday */
    public Holiday(String region, String name, int month, int day) {
        super(name, true);
        this.region = region;
        // setMonth must run before setDay, because the day limit is looked up from the already
        // stored month.
        setMonth(month);
        setDay(day);
    }

    public abstract boolean contains(String holidayRegion, DateTime datetime);

    public Date getDate(int year) {
        return new Date(year, month, day);
    }

    public int getDay() {
        return day;
    }

    public String getID() {

        // Month is shifted to one-based and both parts are zero-padded to two digits, e.g. month
        // 11, day 25 gives "1225".
        return new StringBuffer().append(StringUtil.padZeros(month + 1, 2)).append(
            StringUtil.padZeros(day, 2)).toString();
    }

    public int getMonth() {
        return month;
    }

    public String getRegion() {
        return region;
    }

    protected void setMonth(int aMonth) {
        if (aMonth < 0)
            throw new IllegalArgumentException("month cannot be < 0:" + aMonth);
        if (aMonth > 11)
            throw new IllegalArgumentException("month cannot be > 11:" + aMonth);
        month = aMonth;
    }

    protected void setDay(int aDay) {
        if (aDay < 1)
            throw new IllegalArgumentException("day cannot be < 1");
        // No year is known here, so February accepts up to 29; every other month is capped by
        // Month.getDays(month).
        if (month != Calendar.FEBRUARY && aDay > Month.getDays(month))
            throw new IllegalArgumentException
                ("day cannot be > " + Month.getDays(month) + " for " + Month.getName(month));
        if (month == Calendar.FEBRUARY && aDay > 29)
            throw new IllegalArgumentException
                ("day cannot be > 29 for " + Month.getName(month));
        day = aDay;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(region).append(" - ");
        buf.append(getName()).append(" = ");
        buf.append(getID());
        return buf.toString();
    }
}
