/*
 * Stand-in for the class CheckVat_LV of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Latvian VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_LV implements ValidationRoutine {

	/** 11 digits: a legal entity (first digit above 3) or a personal code. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 11))
			return false;
		if (vat.charAt(0) > '3') {
			int sum = VatUtil.weighted(vat, 0, new int[] {9, 1, 4, 8, 3, 10, 2, 5, 7, 6}) + VatUtil.digit(vat, 10);
			return sum % 11 == 3;
		}
		if (!vat.startsWith("32")) {
			int century = VatUtil.digit(vat, 6);
			int year = VatUtil.number(vat, 4, 6) + (century == 0 ? 1800 : century == 2 ? 2000 : 1900);
			if (!VatUtil.isDate(year, VatUtil.number(vat, 2, 4), VatUtil.number(vat, 0, 2)))
				return false;
		}
		int sum = VatUtil.weighted(vat, 0, new int[] {10, 5, 8, 4, 2, 1, 6, 3, 7, 9});
		return (1 + sum) % 11 % 10 == VatUtil.digit(vat, 10);
	}
}
