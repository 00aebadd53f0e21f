/*
 * Stand-in for the class ValidationRoutine of the European Commission's VIES VAT-number check routines
 * (cec.taxud.fiscalis.vies.common.vat), which no public registry serves: checks the format and
 * the published check digit of the member states' VAT numbers (without the country prefix).
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * Checks one country's VAT number, given without its two-letter prefix.
 */
public interface ValidationRoutine {

	/** @return true only if the length, the characters and the check digit(s) are right */
	boolean check(String vat);
}
