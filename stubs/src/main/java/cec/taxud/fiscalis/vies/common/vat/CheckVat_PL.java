/*
 * Stand-in for the class CheckVat_PL of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Polish VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_PL implements ValidationRoutine {

	/** 10 digits, the last one a weighted mod 11 check (10 never valid). */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 10))
			return false;
		int c = VatUtil.weighted(vat, 0, new int[] {6, 5, 7, 2, 3, 4, 5, 6, 7}) % 11;
		return c != 10 && c == VatUtil.digit(vat, 9);
	}
}
