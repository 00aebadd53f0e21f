package pt.opensoft.field;

import java.math.BigInteger;

/**
 * Class for check digit calculation using Mod 8 Algorithm
 */

public class CheckDigitMod8 extends CheckDigit
{
	/**
	 * constructs a new check digit object
	 * @param charPosition position of check digit
	 */	
	public CheckDigitMod8(int charPosition)
	{
		super(1, charPosition);
	}
	
	/**
	 * @inheritDoc
	 */
	public int calculate(String num)
	{
		// Throws NumberFormatException on anything that is not an integer.
		return calculateControlDigitMod8(new BigInteger(num));
	}

	/**
	 * Calculates the Mod 8 Check Digit of a given input Number<br/>
	 * <br/>
	 * @param number Number to calculate the check digit <br/>
	 * @return The integer value of the check digit
	 */
	private static int calculateControlDigitMod8(BigInteger number)
	{
		BigInteger controlDigitSum = calculateControlDigitSum(number);		
		// For 123 the sum is 16, 16 mod 11 = 5, so the digit is 11 − 5 = 6.
		int remainder = controlDigitSum.remainder(BigInteger.valueOf(11)).intValue();

		//remainder of 0 or 1 results in check digit "0"
		if (remainder == 0 || remainder == 1)
			return 0;
		else
			return 11 - remainder;
	}

	/**
	 * Calculates the Mod 8 Control Digit Sum of a given input Number<br/>
	 * <br/>
	 * @param number Number to calculate the check digit <br/>
	 * @return The big number value of the control digit sum
	 */
	private static BigInteger calculateControlDigitSum(BigInteger number)
	{
		BigInteger sum = BigInteger.ZERO;

		// Leading zeros are lost in the BigInteger, which does not change the sum because weights
		// count from the right and zeros add nothing.
		String bigNumberAsString = number.toString();
		
		int length = bigNumberAsString.length();
		// Weights start at 2 on the rightmost digit and rise to 9, then repeat: 2..9, 2..9, …
		for (int i = length - 1; i >= 0; i--)
		{
	//Parsing of each Digit on the number
			int di = Integer.parseInt(Character.toString(bigNumberAsString.charAt(i)));
	//Calculates the Sum of the di*(Xi) for each digit
			sum = sum.add(BigInteger.valueOf(di * (((length - i - 1) % 8) + 2)));
		}
		return sum;
	}

}
