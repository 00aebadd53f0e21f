/*
 * Stand-in for the class CheckVat_SI of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Slovenian VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_SI implements ValidationRoutine {

	/** 8 digits, not starting with 0; the last one 11 minus the weighted sum mod 11 (11 never valid, 10 gives 0). */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 8) || vat.charAt(0) == '0')
			return false;
		int c = 11 - VatUtil.weighted(vat, 0, new int[] {8, 7, 6, 5, 4, 3, 2}) % 11;
		if (c == 11)
			return false;
		return (c == 10 ? 0 : c) == VatUtil.digit(vat, 7);
	}
}
