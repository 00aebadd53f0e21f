/*
 * Stand-in for the class CheckVat_SE of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Swedish VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_SE implements ValidationRoutine {

	/** 12 digits ending in "01"; the first ten pass the Luhn check. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 12) || !vat.endsWith("01"))
			return false;
		return VatUtil.luhn(vat.substring(0, 10));
	}
}
