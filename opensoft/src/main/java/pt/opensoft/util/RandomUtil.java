package pt.opensoft.util;

import java.util.Random;

/**
 * Utilities for random values.
 */
public class RandomUtil {
	
	/**
	 * Shared by every method; java.util.Random is thread-safe, so concurrent callers draw from one
	 * sequence.
	 */
	protected static final Random random = new Random();

	/**
	 * Return one of the supplied caracteres.
	 */
	public static char randomBooleanChar(char trueChar, char falseChar) {
		return random.nextBoolean() ? trueChar : falseChar;
	}
	
	/**
	 * Returns one of the supplied characters.
	 */
	public static char randomChar(String chars) {
		return chars.charAt(randomInt(0, chars.length()));
	}

	public static char randomChar(char[] chars) {
		return chars[randomInt(0, chars.length)];
	}

	/**
	 * Return a random character between lower (inclusive) and higher (exclusive).
	 */
	public static char randomChar(char lower, char higher) {
		return (char) randomInt(lower, higher);
	}

	/**
	 * Returns a digit from 0 to 9.
	 */
	public static char randomDigit() {
		return randomChar("0123456789");
	}

	/**
	 * Returns a random int value.
	 */
	public static int randomInt() {
		return random.nextInt();
	}

	/**
	 * Returns a random int value between lower (inclusive) and higher (exclusive).
	 */
	public static int randomInt(int lower, int higher) {
		// higher is exclusive and must exceed lower, else nextInt throws IllegalArgumentException;
		// so randomChar on an empty string or array throws too.
		return lower + random.nextInt(higher - lower);
	}

	/**
	 * Returns an uppercase letter from A to Z.
	 */
	public static char randomLetter() {
		return randomChar("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}

	/**
	 * Returns a random long value.
	 */
	public static long randomLong() {
		return random.nextLong();
	}

	/**
	 * Returns a random long value between lower and higher.
	 */
	public static long randomLong(long lower, long higher) {
		// Rounding makes both ends reachable but each only half as likely as an inner value, e.g.
		// 0..2 gives 0, 1 and 2 with weights 1:2:1.
		return lower + Math.round(random.nextDouble() * (higher - lower));
	}

	/**
	 * Returns a random nine-digit nif (tax id).
	 */
	public static long randomNif() {
		// Both bounds are inclusive here, so the result always has nine digits.
		return randomLong(100000000, 999999999);
	}

	/**
	 * Returns a string of given length using chars as allowed symbols.
	 */
	public static String randomString(String chars, int length) {
		StringBuffer buffer = new StringBuffer();
		// A length of zero or less yields an empty string.
		for (int i = 0; i < length; i++)
			buffer.append(randomChar(chars));
		return buffer.toString();
	}

	/**
	 * Returns a random int value used as a year.
	 */
	public static int randomYear() {
		return randomInt();
	}
	
}
