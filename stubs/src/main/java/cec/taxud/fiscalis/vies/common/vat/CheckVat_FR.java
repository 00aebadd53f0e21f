/*
 * Stand-in for the class CheckVat_FR of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of French VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

public class CheckVat_FR implements ValidationRoutine {

	private static final String ALPHABET = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";

	/** A 2-character key and the 9-digit SIREN. */
	public boolean check(String vat) {
		if (vat == null || vat.length() != 11 || !VatUtil.isDigits(vat.substring(2), 9))
			return false;
		String siren = vat.substring(2);
		if (!siren.startsWith("000") && !VatUtil.luhn(siren))
			return false;
		long number = Long.parseLong(siren);
		String key = vat.substring(0, 2);
		if (VatUtil.isDigits(key, 2))
			return Integer.parseInt(key) == (12 + 3 * (number % 97)) % 97;
		int c1 = ALPHABET.indexOf(key.charAt(0));
		int c2 = ALPHABET.indexOf(key.charAt(1));
		if (c1 < 0 || c2 < 0)
			return false;
		int s = (c1 < 10) ? c1 * 24 + c2 - 10 : c1 * 34 + c2 - 100;
		return s >= 0 && s % 11 == (number + s / 11 + 1) % 11;
	}
}
