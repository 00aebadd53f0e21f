package pt.opensoft.util;

/**
 * Data sem hora: a hora fica sempre 00:00:00.000.
 */
public class Date extends DateTime {

	public Date() {
		this(new DateTime());
	}

	public Date(int year, int month, int day) {
		super(year, month, day);
		setFormat(DATE_FORMAT);
	}

	public Date(DateTime dateTime) {
		this(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
	}

	/**
	 * @param date no formato yyyy-MM-dd
	 * @throws InvalidDate se o texto nao respeitar o formato.
	 */
	public Date(String date) {
		super(date, DATE_FORMAT);
	}
}
