/*
 * Stand-in for the class CheckVat_CZ of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Czech VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_CZ implements ValidationRoutine {

	private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2};

	/** 8 digits (legal entity), 9 digits starting with 6 (special) or a birth number. */
	public boolean check(String vat) {
		if (VatUtil.isDigits(vat, 8)) {
			if (vat.charAt(0) == '9')
				return false;
			int r = VatUtil.weighted(vat, 0, WEIGHTS) % 11;
			int c = (r == 0) ? 1 : (r == 1) ? 0 : 11 - r;
			return c == VatUtil.digit(vat, 7);
		}
		if (VatUtil.isDigits(vat, 9) && vat.charAt(0) == '6') {
			int s = VatUtil.weighted(vat, 1, WEIGHTS) % 11;
			return ((8 - (10 - s) % 11) % 10 + 10) % 10 == VatUtil.digit(vat, 8);
		}
		if (!VatUtil.isDigits(vat, 9) && !VatUtil.isDigits(vat, 10))
			return false;
		int year = VatUtil.number(vat, 0, 2);
		int month = VatUtil.number(vat, 2, 4);
		if (month > 50)
			month -= 50;
		year += (vat.length() == 10 && year < 54) ? 2000 : 1900;
		if (!VatUtil.isDate(year, month, VatUtil.number(vat, 4, 6)))
			return false;
		if (vat.length() == 9)
			return true;
		return Long.parseLong(vat.substring(0, 9)) % 11 % 10 == VatUtil.digit(vat, 9);
	}
}
