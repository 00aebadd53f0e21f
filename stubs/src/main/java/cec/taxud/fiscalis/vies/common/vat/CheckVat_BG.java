/*
 * Stand-in for the class CheckVat_BG of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Bulgarian VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_BG implements ValidationRoutine {

	private static final int[] PERSON = {2, 4, 8, 5, 10, 9, 7, 3, 6};
	private static final int[] FOREIGNER = {21, 19, 17, 13, 11, 9, 7, 3, 1};
	private static final int[] OTHER = {4, 3, 2, 7, 6, 5, 4, 3, 2};

	/** 9 digits (legal entity) or 10 digits (person, foreigner or other). */
	public boolean check(String vat) {
		if (VatUtil.isDigits(vat, 9)) {
			int r = VatUtil.weighted(vat, 0, new int[] {1, 2, 3, 4, 5, 6, 7, 8}) % 11;
			if (r == 10) {
				r = VatUtil.weighted(vat, 0, new int[] {3, 4, 5, 6, 7, 8, 9, 10}) % 11;
				if (r == 10)
					r = 0;
			}
			return r == VatUtil.digit(vat, 8);
		}
		if (!VatUtil.isDigits(vat, 10))
			return false;
		int last = VatUtil.digit(vat, 9);
		return isPerson(vat, last)
				|| VatUtil.weighted(vat, 0, FOREIGNER) % 10 == last
				|| isOther(vat, last);
	}

	private static boolean isPerson(String vat, int last) {
		int year = VatUtil.number(vat, 0, 2);
		int month = VatUtil.number(vat, 2, 4);
		int day = VatUtil.number(vat, 4, 6);
		if (month > 40) {
			year += 2000;
			month -= 40;
		} else if (month > 20) {
			year += 1800;
			month -= 20;
		} else {
			year += 1900;
		}
		if (!VatUtil.isDate(year, month, day))
			return false;
		int c = VatUtil.weighted(vat, 0, PERSON) % 11;
		return (c == 10 ? 0 : c) == last;
	}

	private static boolean isOther(String vat, int last) {
		int c = (11 - VatUtil.weighted(vat, 0, OTHER) % 11) % 11;
		return c != 10 && c == last;
	}
}
