/*
 * Stand-in for the class CheckVat_IT of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Italian VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_IT implements ValidationRoutine {

	/** 11 digits: company number, province office code, Luhn check digit. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 11) || vat.startsWith("0000000"))
			return false;
		int office = VatUtil.number(vat, 7, 10);
		if (!((office >= 1 && office <= 100) || office == 120 || office == 121 || office == 888 || office == 999))
			return false;
		return VatUtil.luhn(vat);
	}
}
