/*
 * Stand-in for the class CheckVat_EE of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Estonian VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_EE implements ValidationRoutine {

	/** 9 digits, the last one a weighted mod 10 check. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 9))
			return false;
		int sum = VatUtil.weighted(vat, 0, new int[] {3, 7, 1, 3, 7, 1, 3, 7});
		return (10 - sum % 10) % 10 == VatUtil.digit(vat, 8);
	}
}
