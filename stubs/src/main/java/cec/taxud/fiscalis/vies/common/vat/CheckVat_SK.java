/*
 * Stand-in for the class CheckVat_SK of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Slovak VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_SK implements ValidationRoutine {

	/** 10 digits divisible by 11: a legal entity number or a birth number. */
	public boolean check(String vat) {
		if (!VatUtil.isDigits(vat, 10) || vat.charAt(0) == '0' || Long.parseLong(vat) % 11 != 0)
			return false;
		if ("234789".indexOf(vat.charAt(2)) >= 0)
			return true;
		int year = VatUtil.number(vat, 0, 2);
		int month = VatUtil.number(vat, 2, 4);
		if (month > 50)
			month -= 50;
		return VatUtil.isDate(year + (year < 54 ? 2000 : 1900), month, VatUtil.number(vat, 4, 6));
	}
}
