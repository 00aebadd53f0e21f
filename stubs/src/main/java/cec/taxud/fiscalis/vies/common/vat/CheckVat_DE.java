/*
 * Stand-in for the class CheckVat_DE of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of German VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_DE implements ValidationRoutine {

	/** 9 digits, not starting with 0; ISO 7064 MOD 11,10. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 9) || vat.charAt(0) == '0')
			return false;
		int p = 10;
		for (int i = 0; i < 8; i++) {
			int s = (VatUtil.digit(vat, i) + p) % 10;
			if (s == 0)
				s = 10;
			p = 2 * s % 11;
		}
		int c = 11 - p;
		return (c == 10 ? 0 : c) == VatUtil.digit(vat, 8);
	}
}
