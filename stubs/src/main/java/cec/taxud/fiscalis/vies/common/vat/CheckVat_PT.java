/*
 * Stand-in for the class CheckVat_PT of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Portuguese VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_PT implements ValidationRoutine {

	/** 9 digits, not starting with 0; the last one 11 minus the weighted sum mod 11 (10 and 11 give 0). */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 9) || vat.charAt(0) == '0')
			return false;
		int c = 11 - VatUtil.weighted(vat, 0, new int[] {9, 8, 7, 6, 5, 4, 3, 2}) % 11;
		return (c >= 10 ? 0 : c) == VatUtil.digit(vat, 8);
	}
}
