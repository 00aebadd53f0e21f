/*
 * Stand-in for the class CheckVat_EL of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Greek VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_EL implements ValidationRoutine {

	/** 9 digits, the last one the powers-of-two sum mod 11 mod 10. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 9))
			return false;
		int sum = VatUtil.weighted(vat, 0, new int[] {256, 128, 64, 32, 16, 8, 4, 2});
		return sum % 11 % 10 == VatUtil.digit(vat, 8);
	}
}
