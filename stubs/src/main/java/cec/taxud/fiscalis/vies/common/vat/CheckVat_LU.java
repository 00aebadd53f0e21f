/*
 * Stand-in for the class CheckVat_LU of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Luxembourg VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_LU implements ValidationRoutine {

	/** 8 digits; the last two are the first six mod 89. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 8))
			return false;
		return VatUtil.number(vat, 0, 6) % 89 == VatUtil.number(vat, 6, 8);
	}
}
