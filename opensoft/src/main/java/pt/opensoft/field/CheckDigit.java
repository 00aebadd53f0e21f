package pt.opensoft.field;

/**
 * Check digit algorithm: the number of check characters and their position in the code.
 */
public abstract class CheckDigit
{
	protected int _length;

	protected int _position;

	protected CheckDigit(int length, int position)
	{
		_length = length;
		_position = position;
	}

	/**
	 * Calculates the check digit of the given code (without its check digit).
	 */
	public abstract int calculate(String num);
}
