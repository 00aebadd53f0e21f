/*
 * Stand-in for the class CheckVat_BE of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Belgian VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_BE implements ValidationRoutine {

	/** 10 digits starting with 0 or 1; the last two are 97 minus the first eight mod 97. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 10) || vat.charAt(0) > '1')
			return false;
		return VatUtil.number(vat, 8, 10) == 97 - VatUtil.number(vat, 0, 8) % 97;
	}
}
