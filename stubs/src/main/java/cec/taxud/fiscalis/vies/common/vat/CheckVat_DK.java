/*
 * Stand-in for the class CheckVat_DK of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Danish VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_DK implements ValidationRoutine {

	/** 8 digits, not starting with 0; weighted sum divisible by 11. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 8) || vat.charAt(0) == '0')
			return false;
		return VatUtil.weighted(vat, 0, new int[] {2, 7, 6, 5, 4, 3, 2, 1}) % 11 == 0;
	}
}
