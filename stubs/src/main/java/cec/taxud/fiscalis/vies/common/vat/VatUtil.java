/*
 * Part of the stand-in for the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat): arithmetic shared by the CheckVat_XX classes.
 */
package cec.taxud.fiscalis.vies.common.vat;

class VatUtil {

	/** @return true if s has exactly length characters, all digits (any length when length < 0) */
	static boolean isDigits(String s, int length) {
		if (s == null || s.length() == 0 || (length >= 0 && s.length() != length))
			return false;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) < '0' || s.charAt(i) > '9')
				return false;
		return true;
	}

	/** @return the digit at index i (0-based) */
	static int digit(String s, int i) {
		return s.charAt(i) - '0';
	}

	/** @return the sum of weights[i] times the digit at from + i */
	static int weighted(String s, int from, int[] weights) {
		int sum = 0;
		for (int i = 0; i < weights.length; i++)
			sum += weights[i] * digit(s, from + i);
		return sum;
	}

	/** @return true if the digits pass the Luhn (mod 10) check, rightmost digit being the check */
	static boolean luhn(String s) {
		int sum = 0;
		for (int i = s.length() - 1, k = 0; i >= 0; i--, k++) {
			int d = digit(s, i);
			if (k % 2 == 1) {
				d *= 2;
				if (d > 9)
					d -= 9;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	/** @return true if year, month and day make a date */
	static boolean isDate(int year, int month, int day) {
		if (month < 1 || month > 12 || day < 1)
			return false;
		int[] days = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		int max = days[month - 1];
		if (month == 2 && year % 4 == 0 && (year % 100 != 0 || year % 400 == 0))
			max = 29;
		return day <= max;
	}

	/** @return the number that the digits from begin to end form */
	static int number(String s, int begin, int end) {
		return Integer.parseInt(s.substring(begin, end));
	}
}
