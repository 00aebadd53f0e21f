/*
 * Stand-in for the class CheckVat_MT of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Maltese VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_MT implements ValidationRoutine {

	/** 8 digits, not starting with 0; the weighted sum plus the last two divisible by 37. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 8) || vat.charAt(0) == '0')
			return false;
		int sum = VatUtil.weighted(vat, 0, new int[] {3, 4, 6, 7, 8, 9}) + VatUtil.number(vat, 6, 8);
		return sum % 37 == 0;
	}
}
