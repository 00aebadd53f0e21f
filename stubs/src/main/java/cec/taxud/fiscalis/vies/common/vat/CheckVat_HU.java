/*
 * Stand-in for the class CheckVat_HU of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Hungarian VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_HU implements ValidationRoutine {

	/** 8 digits, the last one a weighted mod 10 check. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 8))
			return false;
		int sum = VatUtil.weighted(vat, 0, new int[] {9, 7, 3, 1, 9, 7, 3});
		return (10 - sum % 10) % 10 == VatUtil.digit(vat, 7);
	}
}
