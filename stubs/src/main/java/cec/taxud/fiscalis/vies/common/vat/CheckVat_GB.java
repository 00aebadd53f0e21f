/*
 * Stand-in for the class CheckVat_GB of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of United Kingdom VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_GB implements ValidationRoutine {

	/** 9 or 12 digits (weighted mod 97), or GD/HA and 3 digits (government, health). */
	public boolean check(String vat) {
		if (vat == null)
			return false;
		if (vat.length() == 5 && VatUtil.isDigits(vat.substring(2), 3)) {
			int n = VatUtil.number(vat, 2, 5);
			return (vat.startsWith("GD") && n < 500) || (vat.startsWith("HA") && n >= 500);
		}
		if (!VatUtil.isDigits(vat, 9) && !VatUtil.isDigits(vat, 12))
			return false;
		int sum = VatUtil.weighted(vat, 0, new int[] {8, 7, 6, 5, 4, 3, 2}) + VatUtil.number(vat, 7, 9);
		return sum % 97 == 0 || (sum + 55) % 97 == 0;
	}
}
