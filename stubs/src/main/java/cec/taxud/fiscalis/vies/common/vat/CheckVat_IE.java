/*
 * Stand-in for the class CheckVat_IE of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Irish VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_IE implements ValidationRoutine {

	private static final String LETTERS = "WABCDEFGHIJKLMNOPQRSTUV";

	/** 7 digits and a check letter (and an optional A-I or W), or the old digit, letter, 5 digits, letter. */
	public boolean check(String vat) {
		if (vat == null || (vat.length() != 8 && vat.length() != 9))
			return false;
		String digits;
		int extra = 0;
		if (VatUtil.isDigits(vat.substring(0, 7), 7)) {
			digits = vat.substring(0, 7);
			if (vat.length() == 9) {
				char ninth = vat.charAt(8);
				if (ninth == 'W')
					extra = 0;
				else if (ninth >= 'A' && ninth <= 'I')
					extra = ninth - 'A' + 1;
				else
					return false;
			}
		} else if (vat.length() == 8 && VatUtil.isDigits(vat.substring(0, 1), 1)
				&& VatUtil.isDigits(vat.substring(2, 7), 5)
				&& ((vat.charAt(1) >= 'A' && vat.charAt(1) <= 'Z') || vat.charAt(1) == '+' || vat.charAt(1) == '*')) {
			digits = "0" + vat.substring(2, 7) + vat.charAt(0);
		} else {
			return false;
		}
		int sum = VatUtil.weighted(digits, 0, new int[] {8, 7, 6, 5, 4, 3, 2}) + 9 * extra;
		return vat.charAt(7) == LETTERS.charAt(sum % 23);
	}
}
