/*
 * Stand-in for the class CheckVat_ES of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of Spanish VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_ES implements ValidationRoutine {

	private static final String LETTERS = "TRWAGMYFPDXBNJZSQVHLCKE";
	private static final String LEGAL = "ABCDEFGHJNPQRSUVW";
	private static final String CONTROL = "JABCDEFGHI";

	/** 9 characters: a resident, foreigner or legal entity number with its control character. */
	public boolean check(String vat) {
		if (vat == null || vat.length() != 9 || !VatUtil.isDigits(vat.substring(1, 8), 7))
			return false;
		char first = vat.charAt(0);
		char last = vat.charAt(8);
		if (first >= '0' && first <= '9')
			return VatUtil.isDigits(vat.substring(0, 8), 8) && last == letter(vat.substring(0, 8));
		int xyz = "XYZ".indexOf(first);
		if (xyz >= 0)
			return last == letter(xyz + vat.substring(1, 8));
		if ("KLM".indexOf(first) >= 0)
			return last == letter(vat.substring(1, 8));
		if (LEGAL.indexOf(first) < 0)
			return false;
		int sum = 0;
		for (int i = 1; i < 8; i++) {
			int d = VatUtil.digit(vat, i);
			if (i % 2 == 1) {
				d *= 2;
				if (d > 9)
					d -= 9;
			}
			sum += d;
		}
		int c = (10 - sum % 10) % 10;
		return last == (char) ('0' + c) || last == CONTROL.charAt(c);
	}

	private static char letter(String digits) {
		return LETTERS.charAt(Integer.parseInt(digits) % 23);
	}
}
