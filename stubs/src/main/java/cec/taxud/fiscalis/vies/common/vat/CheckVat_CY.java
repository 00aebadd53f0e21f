/*
 * Stand-in for the class CheckVat_CY of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Cypriot VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_CY implements ValidationRoutine {

	private static final int[] ODD = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21};

	/** 8 digits and a check letter, not starting with "12". */
	public boolean check(String vat) {
		if (vat == null || vat.length() != 9 || !VatUtil.isDigits(vat.substring(0, 8), 8) || vat.startsWith("12"))
			return false;
		int sum = 0;
		for (int i = 0; i < 8; i++) {
			int d = VatUtil.digit(vat, i);
			sum += (i % 2 == 0) ? ODD[d] : d;
		}
		return vat.charAt(8) == (char) ('A' + sum % 26);
	}
}
