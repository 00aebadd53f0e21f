package pt.opensoft.util;

/**
 * Meses do ano, de 0 (Janeiro) a 11 (Dezembro).
 */
public class Month {

	private static final int[] DAYS = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	private Month() {
	}

	/**
	 * O maior numero de dias do mes (29 em Fevereiro).
	 */
	public static int getDays(int month) {
		return DAYS[month];
	}

	public static String getName(int month) {
		return DateTime.MONTH_NAMES_PT[month];
	}
}
