/*
 * Stand-in for the class CheckVat_FI of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Finnish VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_FI implements ValidationRoutine {

	/** 8 digits, the last one a weighted mod 11 check. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 8))
			return false;
		int r = VatUtil.weighted(vat, 0, new int[] {7, 9, 10, 5, 8, 4, 2}) % 11;
		if (r == 1)
			return false;
		return (r == 0 ? 0 : 11 - r) == VatUtil.digit(vat, 7);
	}
}
