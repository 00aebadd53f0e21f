/*
 * Stand-in for the class CheckVat_LT of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Lithuanian VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_LT implements ValidationRoutine {

	/** 9 digits (8th is 1) or 12 digits (11th is 1), the last one a two-pass weighted mod 11 check. */
	public boolean check(String vat) {
		if (!(VatUtil.isDigits(vat, 9) && vat.charAt(7) == '1') && !(VatUtil.isDigits(vat, 12) && vat.charAt(10) == '1'))
			return false;
		int n = vat.length() - 1;
		int r = 0;
		for (int i = 0; i < n; i++)
			r += (1 + i % 9) * VatUtil.digit(vat, i);
		r %= 11;
		if (r == 10) {
			r = 0;
			for (int i = 0; i < n; i++)
				r += (1 + (i + 2) % 9) * VatUtil.digit(vat, i);
			r %= 11;
			if (r == 10)
				r = 0;
		}
		return r == VatUtil.digit(vat, n);
	}
}
