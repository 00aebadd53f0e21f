/*
 * Stand-in for the class CheckVat_RO of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Romanian VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_RO implements ValidationRoutine {

	/** 2 to 10 digits, not starting with 0; the last one a weighted mod 11 check. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, -1) || vat.length() < 2 || vat.length() > 10 || vat.charAt(0) == '0')
			return false;
		String n = "0000000000".substring(vat.length()) + vat;
		int c = 10 * VatUtil.weighted(n, 0, new int[] {7, 5, 3, 2, 1, 7, 5, 3, 2}) % 11;
		return (c == 10 ? 0 : c) == VatUtil.digit(n, 9);
	}
}
