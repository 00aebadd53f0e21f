/*
 * Stand-in for the class CheckVat_NL of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Dutch VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_NL implements ValidationRoutine {

	/** 9 digits, "B" and a 2-digit branch above 0: weighted mod 11, or ISO 7064 mod 97-10 of "NL" and the number. */
	public boolean check(String vat) {
		if (vat == null || vat.length() != 12 || vat.charAt(9) != 'B'
				|| !VatUtil.isDigits(vat.substring(0, 9), 9) || !VatUtil.isDigits(vat.substring(10), 2)
				|| VatUtil.number(vat, 10, 12) == 0)
			return false;
		int sum = VatUtil.weighted(vat, 0, new int[] {9, 8, 7, 6, 5, 4, 3, 2}) - VatUtil.digit(vat, 8);
		if (sum % 11 == 0)
			return true;
		// letters count as 10 + their place in the alphabet: N = 23, L = 21, B = 11
		String numeric = "2321" + vat.substring(0, 9) + "11" + vat.substring(10);
		int r = 0;
		for (int i = 0; i < numeric.length(); i++)
			r = (r * 10 + VatUtil.digit(numeric, i)) % 97;
		return r == 1;
	}
}
