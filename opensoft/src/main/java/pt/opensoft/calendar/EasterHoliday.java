package pt.opensoft.calendar;

import java.util.Calendar;

import pt.opensoft.util.Date;
import pt.opensoft.util.DateTime;

/**
 * Feriado movel, a um numero de dias do Domingo de Pascoa. O mes e o dia guardados sao os do ano
 * em que o feriado foi criado; getDate da a data de cada ano.
 */
public class EasterHoliday extends Holiday {

    private int daysFromEaster;

    public EasterHoliday(String region, String name, int daysFromEaster) {
        super(region, name, getDate(Calendar.getInstance().get(Calendar.YEAR), daysFromEaster).get(Calendar.MONTH),
            getDate(Calendar.getInstance().get(Calendar.YEAR), daysFromEaster).get(Calendar.DAY_OF_MONTH));
        this.daysFromEaster = daysFromEaster;
    }

    /**
     * Domingo de Pascoa (calendario gregoriano) mais o numero de dias dado.
     */
    private static Calendar getDate(int year, int days) {
        int a = year % 19, b = year / 100, c = year % 100, d = b / 4, e = b % 4;
        int f = (b + 8) / 25, g = (b - f + 1) / 3, h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        int month = (h + l - 7 * m + 114) / 31, day = ((h + l - 7 * m + 114) % 31) + 1;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    public Date getDate(int year) {
        Calendar calendar = getDate(year, daysFromEaster);
        return new Date(year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public boolean contains(String holidayRegion, DateTime datetime) {
        return region.equals(holidayRegion) && getDate(datetime.getYear()).isSameDay(datetime);
    }
}
