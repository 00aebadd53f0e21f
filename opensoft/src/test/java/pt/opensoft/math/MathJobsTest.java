/*
 * Checks Fraction, BigNumber and Prime through their public methods. Fraction's command-line entry
 * is run with standard output sent to a buffer. Fraction arithmetic is checked for sign handling
 * and reduction, BigNumber for its comma-decimal text forms, and Prime for the inputs it accepts.
 */
package pt.opensoft.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MathJobsTest {

	/**
	 * Swaps System.out for a buffer around Fraction.main and restores it in finally even when main
	 * throws, so later tests still print to the console; carriage returns are removed so the
	 * expected text can use plain newlines on any platform.
	 */
	private static String main(String[] args) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			Fraction.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString().replaceAll("\\r", "");
	}

	@Test
	public void fractionMain() throws Throwable {
		// The output gives the sum and then repeats the result with its denominator split into
		// factors, 6 = 2 * 3.
		assertEquals("1/2 + 1/3 = 5/6\n\n5/6 = 5 / (2 * 3)\n", main(new String[] {"+", "1/2", "1/3"}));
	}

	@Test
	public void signedFractions() {
		assertEquals("-1/6", new Fraction(-1, 2).add(new Fraction(1, 3)).toString());
		assertEquals("-1/6", new Fraction(1, 3).subtract(new Fraction(1, 2)).toString());
		assertEquals("-1/6", new Fraction(1, 2).multiply(new Fraction(-1, 3)).toString());
		assertEquals("3/2", new Fraction("-1/2").divide(new Fraction("-1/3")).toString());
		assertEquals(-1, new Fraction(-1, 2).compareTo(new Fraction(1, 3)));
		assertFalse(new Fraction(1, 2).equals(new Fraction(-1, 2)));
		// -2/4 and 1/-2 are equal although their signs sit on different parts, while 1/2 and -1/2
		// above are not.
		assertTrue(new Fraction(-2, 4).equals(new Fraction(1, -2)));
	}

	@Test(expected = ArithmeticException.class)
	public void zeroDenominator() {
		new Fraction("1/0");
	}

	@Test
	public void bigNumbers() {
		BigNumber number = new BigNumber("1234,56");
		assertEquals("1234,56", number.toString());
		assertEquals("1.234,56", number.format());
		assertEquals("1234.56", number.toXml());
		// Ten digits with two decimals implied: 1234,56 becomes 123456, zero padded on the left to
		// 0000123456.
		assertEquals("0000123456", number.toFLV(10, 2));
		assertEquals("0,12", new BigNumber("0012", 2).toString());
	}

	@Test(expected = InvalidNumberException.class)
	public void notANumber() {
		new BigNumber("12a");
	}

	@Test
	public void primes() {
		assertFalse(Prime.isPrime(0));
		assertFalse(Prime.isPrime(1));
		assertTrue(Prime.isPrime(2));
		assertFalse(Prime.isPrime(25));
		assertTrue(Prime.isPrime(97));
	}

	@Test(expected = IllegalArgumentException.class)
	public void negativePrime() {
		Prime.isPrime(-7);
	}
}
