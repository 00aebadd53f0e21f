/*
 * Keeps the instant in the inherited java.util.Date milliseconds; every field read or change
 * builds a new Calendar from them through getCalendar(), works on it and writes the result back
 * with setTime. Each object also carries a format pattern and a lenient flag, which drive both
 * parsing in setDateTime(String) and format()/toString(). Holiday queries check this date against
 * a fixed table of Portuguese holidays.
 */
package pt.opensoft.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.calendar.EasterHoliday;
import pt.opensoft.calendar.FixedHoliday;
import pt.opensoft.calendar.Holiday;
import pt.opensoft.calendar.NonWorkingDays;

/**
 * <p>Data e hora, com o formato (de {@link SimpleDateFormat}) usado para a ler e escrever.</p>
 * <p>Os meses vao de 0 a 11, como em {@link Calendar}; o ano e o ano completo e o dia e o dia do mes.</p>
 */
public class DateTime extends java.util.Date {

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Indexed by the 0-11 month from getMonth(); Month.getName reads it too.
	 */
	static final String[] MONTH_NAMES_PT = {"Janeiro", "Fevereiro", "Mar\u00e7o", "Abril", "Maio", "Junho",
		"Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};

	/**
	 * Feriados de Portugal: datas fixas e datas contadas a partir da Pascoa.
	 */
	private static final Holiday[] HOLIDAYS = {
		new FixedHoliday(Holiday.PORTUGAL, "Ano Novo", Calendar.JANUARY, 1),
		new EasterHoliday(Holiday.PORTUGAL, "Carnaval", -47),
		new EasterHoliday(Holiday.PORTUGAL, "Sexta-feira Santa", -2),
		new EasterHoliday(Holiday.PORTUGAL, "P\u00e1scoa", 0),
		new FixedHoliday(Holiday.PORTUGAL, "Dia da Liberdade", Calendar.APRIL, 25),
		new FixedHoliday(Holiday.PORTUGAL, "Dia do Trabalhador", Calendar.MAY, 1),
		new EasterHoliday(Holiday.PORTUGAL, "Corpo de Deus", 60),
		new FixedHoliday(Holiday.PORTUGAL, "Dia de Portugal", Calendar.JUNE, 10),
		new FixedHoliday(Holiday.PORTUGAL, "Assun\u00e7\u00e3o de Nossa Senhora", Calendar.AUGUST, 15),
		new FixedHoliday(Holiday.PORTUGAL, "Implanta\u00e7\u00e3o da Rep\u00fablica", Calendar.OCTOBER, 5),
		new FixedHoliday(Holiday.PORTUGAL, "Dia de Todos os Santos", Calendar.NOVEMBER, 1),
		new FixedHoliday(Holiday.PORTUGAL, "Restaura\u00e7\u00e3o da Independ\u00eancia", Calendar.DECEMBER, 1),
		new FixedHoliday(Holiday.PORTUGAL, "Imaculada Concei\u00e7\u00e3o", Calendar.DECEMBER, 8),
		new FixedHoliday(Holiday.PORTUGAL, "Natal", Calendar.DECEMBER, 25)
	};

	/**
	 * Changing the format later does not reparse the instant; it only affects later parsing and
	 * formatting.
	 */
	protected String _format = DEFAULT_FORMAT;
	/**
	 * Strict by default, so SimpleDateFormat rejects field values out of range, such as a day 30
	 * in month 02.
	 */
	protected boolean _lenient = false;

	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------

	public DateTime() {
		super();
	}

	public DateTime(String date) {
		this(date, DEFAULT_FORMAT, false);
	}

	public DateTime(String date, String format) {
		this(date, format, false);
	}

	/**
	 * @throws InvalidDate se o texto nao respeitar o formato.
	 */
	public DateTime(String date, String format, boolean lenient) {
		// Format and leniency must be set before setDateTime, since parsing reads them.
		_format = format;
		_lenient = lenient;
		setDateTime(date);
	}

	public DateTime(java.util.Date date) {
		// Takes only the instant; any format of a DateTime argument is not carried over, the
		// default pattern stays.
		super(date.getTime());
	}

	public DateTime(java.util.Date date, String format, boolean lenient) {
		super(date.getTime());
		_format = format;
		_lenient = lenient;
	}

	public DateTime(int year, int month, int day) {
		this(year, month, day, 0, 0, 0, 0);
	}

	public DateTime(int year, int month, int day, int hour, int minute, int second, int millis) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the fields of the current moment so only the given values count; the month
		// is 0-based and Calendar is lenient, so day 32 of month 0 becomes day 1 of month 1.
		calendar.clear();
		calendar.set(year, month, day, hour, minute, second);
		calendar.set(Calendar.MILLISECOND, millis);
		setTime(calendar.getTimeInMillis());
	}

	//-------------------------------------------------------------------------
	// Calendar fields
	//-------------------------------------------------------------------------

	protected Calendar getCalendar() {
		// A new Calendar per call, in the default time zone; changes to it reach this object only
		// through setTime.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTime());
		return calendar;
	}

	private DateTime set(int field, int value) {
		Calendar calendar = getCalendar();
		// Calendar normalises out-of-range values: setDay(31) in a 30-day month moves to day 1 of
		// the next month.
		calendar.set(field, value);
		setTime(calendar.getTimeInMillis());
		return this;
	}

	private DateTime add(int field, int amount) {
		Calendar calendar = getCalendar();
		// Calendar.add carries into larger fields and clamps the day, so one month added to day 31
		// of month 0 gives the last day of month 1.
		calendar.add(field, amount);
		setTime(calendar.getTimeInMillis());
		return this;
	}

	public int get(int field) {
		return getCalendar().get(field);
	}

	public DateTime addMillis(int n) {
		return add(Calendar.MILLISECOND, n);
	}

	public DateTime addSeconds(int n) {
		return add(Calendar.SECOND, n);
	}

	public DateTime addMinutes(int n) {
		return add(Calendar.MINUTE, n);
	}

	public DateTime addHours(int n) {
		return add(Calendar.HOUR_OF_DAY, n);
	}

	public DateTime addDays(int n) {
		return add(Calendar.DAY_OF_MONTH, n);
	}

	public DateTime addMonths(int n) {
		return add(Calendar.MONTH, n);
	}

	/**
	 * O ano completo (e nao menos 1900).
	 */
	public int getYear() {
		return get(Calendar.YEAR);
	}

	public void setYear(int year) {
		set(Calendar.YEAR, year);
	}

	/**
	 * O mes, de 0 a 11.
	 */
	public int getMonth() {
		return get(Calendar.MONTH);
	}

	public void setMonth(int month) {
		set(Calendar.MONTH, month);
	}

	/**
	 * O dia do mes (e nao o dia da semana).
	 */
	public int getDay() {
		return get(Calendar.DAY_OF_MONTH);
	}

	public void setDay(int day) {
		set(Calendar.DAY_OF_MONTH, day);
	}

	/**
	 * O dia da semana: 1 = Domingo ... 7 = Sabado.
	 */
	public int getWeekDay() {
		return get(Calendar.DAY_OF_WEEK);
	}

	public int getMonthDays() {
		// The real length of this month, so month 1 gives 28 or 29 by year.
		return getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getMonthName() {
		return MONTH_NAMES_PT[getMonth()];
	}

	public long getMillis() {
		return getTime();
	}

	/**
	 * Os milisegundos do segundo.
	 */
	public void setMillis(int millis) {
		set(Calendar.MILLISECOND, millis);
	}

	public void setTime(int hour, int minute, int second) {
		setTime(hour, minute, second, 0);
	}

	public void setTime(int hour, int minute, int second, int millis) {
		Calendar calendar = getCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, millis);
		// Keeps the date part and replaces the whole time of day, milliseconds included.
		setTime(calendar.getTimeInMillis());
	}

	/**
	 * Le a data com o formato deste objecto.
	 * @throws InvalidDate se o texto nao respeitar o formato.
	 */
	public void setDateTime(String date) {
		if (date == null) throw new InvalidDate("Data nula.");
		try {
			// A new formatter on each call, built from this object's format and flag;
			// DateFormat.parse(String) starts at the beginning and may leave trailing text unread
			// without failing.
			setTime(getFormater(_format, _lenient).parse(date).getTime());
		} catch (ParseException e) {
			throw new InvalidDate("Data inv\u00e1lida '" + date + "' para o formato '" + _format + "'.");
		} catch (IllegalArgumentException e) {
			// Raised by the SimpleDateFormat constructor when the pattern itself is bad.
			throw new InvalidDate("Formato de data inv\u00e1lido '" + _format + "'.");
		}
	}

	public void setDateTime(java.util.Date date) {
		setTime(date.getTime());
	}

	public void setDateTime(long millis) {
		setTime(millis);
	}

	public void setFormat(String format) {
		_format = format;
	}

	public void setLenient(boolean lenient) {
		_lenient = lenient;
	}

	//-------------------------------------------------------------------------
	// Formatting
	//-------------------------------------------------------------------------

	public static DateFormat getFormater(String format, boolean lenient) {
		SimpleDateFormat formater = new SimpleDateFormat(format);
		formater.setLenient(lenient);
		return formater;
	}

	public String format() {
		return format(_format);
	}

	public String format(String format) {
		// The given pattern is used with this object's lenient flag, which does not change output.
		return getFormater(format, _lenient).format(this);
	}

	public String formatDate() {
		return format(DATE_FORMAT);
	}

	public String formatDateTime() {
		return format(DEFAULT_FORMAT);
	}

	public String toString() {
		return format();
	}

	//-------------------------------------------------------------------------
	// Calendar queries
	//-------------------------------------------------------------------------

	public boolean isSameDay(DateTime other) {
		// Compares year and day of year, so two times on the same calendar day are equal.
		return getYear() == other.getYear() && get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Se as duas datas estao na mesma semana, de Segunda a Domingo.
	 */
	public boolean isSameWeek(DateTime other) {
		return getMonday().isSameDay(other.getMonday());
	}

	private DateTime getMonday() {
		// Weekday runs 1 = Sunday to 7 = Saturday; (w + 5) % 7 counts days since Monday: Monday 2
		// gives 0, Saturday 7 gives 5, Sunday 1 gives 6. Building from year, month and day drops
		// the time of day.
		return new DateTime(getYear(), getMonth(), getDay()).addDays(-((getWeekDay() + 5) % 7));
	}

	public boolean isNonWorkingDay() {
		return NonWorkingDays.isNonWorkingDay(this);
	}

	/**
	 * Os feriados de Portugal que caem nesta data (lista vazia se nenhum).
	 */
	public List getHolidays() {
		List holidays = new ArrayList();
		for (int i = 0; i < HOLIDAYS.length; i++) {
			// Entries whose contains(PORTUGAL, this) is true are collected in table order.
			if (HOLIDAYS[i].contains(Holiday.PORTUGAL, this)) holidays.add(HOLIDAYS[i]);
		}
		return holidays;
	}

	public boolean isHoliday() {
		// Builds the whole list only to test whether it is empty.
		return !getHolidays().isEmpty();
	}

	/**
	 * Terca-feira de Carnaval: 47 dias antes do Domingo de Pascoa.
	 */
	public boolean isCarnaval() {
		for (Iterator it = getHolidays().iterator(); it.hasNext();) {
			// Matches by the name string, so it depends on the table entry being named exactly
			// "Carnaval".
			if ("Carnaval".equals(((Holiday) it.next()).getName())) return true;
		}
		return false;
	}
}
