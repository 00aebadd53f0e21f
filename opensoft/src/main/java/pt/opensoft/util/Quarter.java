/*
 * A DateTime standing for the calendar quarter that contains it, with month numbers handled as 0
 * to 11, so quarter q starts at month 3*(q-1). getFirstDate gives the quarter's first day at
 * midnight, and getLastDate its last day at 23:59:59.999. contains tests a date against both ends
 * inclusively.
 */
package pt.opensoft.util;

public class Quarter extends DateTime
{
	protected static final String QUARTER_NAMES_PT[] = {"1º Trimestre", "2º Trimestre", "3º Trimestre", "4º Trimestre"};

	public Quarter()
	{
		super();
	}

	public Quarter(java.util.Date date)
	{
		super(date);
	}

	/**
	 * Construtor.
	 * @param year ano.
	 * @param quarter trimestre (1-4).
	 */
	public Quarter(int year, int quarter)
	{
		super(new DateTime(year, 3*(quarter-1), 1));
	}

	/**
	 * Devolve o nome do trimestre na lingua Portuguesa.
	 * @return Nome
	 */
	public static String getQuarterName(int quarter)
	{
		return QUARTER_NAMES_PT[quarter-1];
	}

	public static String getQuarterShortName(int quarter)
	{
		// Keeps the first six characters of the full name, for example "2º Tri".
		return QUARTER_NAMES_PT[quarter-1].substring(0,6);
	}

	public DateTime getFirstDate()
	{
		int quarter = (getMonth() / 3) + 1;
		int monthini = (quarter * 3) - 3;
		return new DateTime(getYear(), monthini, 1, 0 ,0 ,0, 0);
	}

	public DateTime getLastDate()
	{
		int quarter = getQuarter();
		int monthend = (quarter * 3);
		int year = getYear();
		// Quarter 4 rolls over to month 0 of the next year. Stepping back one day from that first
		// day lands on 31 December of the quarter's own year, and for quarter 1 on the last day of
		// month 2.
		if (monthend == 12)
		{
			year++;
			monthend = 0;
		}
		return new DateTime(year, monthend, 1, 23, 59, 59, 999).addDays(-1);
	}

	public boolean contains(DateTime dateTime)
	{
		DateTime infDate = getFirstDate();
		DateTime supDate = getLastDate();

		return dateTime.equals(infDate) || dateTime.equals(supDate)
			|| dateTime.after(infDate) && dateTime.before(supDate);
	}

	public int getQuarter()
	{
		return (getMonth() / 3) + 1;
	}

}
