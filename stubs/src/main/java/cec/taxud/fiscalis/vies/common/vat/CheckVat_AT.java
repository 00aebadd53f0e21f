/*
 * Stand-in for the class CheckVat_AT of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Austrian VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_AT implements ValidationRoutine {

	/** "U" and 8 digits; odd positions as they are, even ones doubled to their digit sum. */
	public boolean check(String vat) {
		if (vat == null || vat.length() != 9 || vat.charAt(0) != 'U')
			return false;
		String n = vat.substring(1);
		if (!VatUtil.isDigits(n, 8))
			return false;
		int sum = 0;
		for (int i = 0; i < 7; i++) {
			int d = VatUtil.digit(n, i);
			if (i % 2 == 1)
				d = d * 2 / 10 + d * 2 % 10;
			sum += d;
		}
		return VatUtil.digit(n, 7) == (10 - (sum + 4) % 10) % 10;
	}
}
