/*
 * Feeds known good and bad inputs to the check-digit code of this package: Portuguese NIFs given
 * as numbers, EU VAT numbers with and without a country prefix, the container and modulo 8 digit
 * calculators, and the refusal of a lower-case container code.
 */
package pt.opensoft.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckDigitsTest {

	@Test
	public void nif() {
		assertTrue(NifValidator.validate(501964843L));
		assertFalse(NifValidator.validate(501964842L));
		// check values 11 and 10 become 0
		assertTrue(NifValidator.validate(100000010L));
		assertTrue(NifValidator.validate(100000100L));
		// A number of only eight digits must fail even though its digits begin the valid number
		// above.
		assertFalse(NifValidator.validate(50196484L));
	}

	@Test
	public void euVat() {
		assertTrue(EUNIFValidator.validate("PT501964843"));
		assertTrue(EUNIFValidator.validate("NL004495445B01"));
		assertTrue(EUNIFValidator.testVatAt("U13585627"));
		assertTrue(EUNIFValidator.testCountryNif("GR", "094259216"));
		assertTrue(EUNIFValidator.testCountryNif("ES", "X2482300W"));
		assertFalse(EUNIFValidator.validate("DE136695977"));
		// An unknown country prefix fails even with a valid Portuguese number after it.
		assertFalse(EUNIFValidator.validate("XX501964843"));
		// all zeros pass the Finnish rule but are refused before it
		assertFalse(EUNIFValidator.testVatFi("00000000"));
	}

	@Test
	public void containerAndMod8() {
		// The calculators return the digit instead of checking it, so the input leaves out the
		// final check digit.
		assertEquals(3, new CheckDigitISO6346(10).calculate("CSQU305438"));
		assertEquals(6, new CheckDigitMod8(3).calculate("123"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void containerRejectsLowerCase() {
		new CheckDigitISO6346(10).calculate("csqu305438");
	}
}
