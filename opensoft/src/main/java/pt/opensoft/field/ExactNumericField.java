package pt.opensoft.field;

/**
 * Decimal number kept exactly as its unscaled digits plus the number of decimal places
 * (precision): "125" with precision 1 is 12,5.
 */
public class ExactNumericField extends Field
{
	protected int _precision;

	protected char _decimalSeparator = ',';

	public ExactNumericField(String name, String value, int precision)
	{
		super(name, value);
		_precision = precision;
	}

	public void setPrecision(int precision)
	{
		_precision = precision;
	}

	/**
	 * @return the digits with the decimal separator inserted precision places from the right
	 * ("5" with precision 2 gives "0,05"); "" without a value.
	 */
	public String format()
	{
		if (getValue() == null)
			return "";

		String digits = getValue().toString().trim();
		String sign = "";
		if (digits.startsWith("-")) {
			sign = "-";
			digits = digits.substring(1);
		}
		if (_precision <= 0)
			return sign + digits;

		StringBuffer buf = new StringBuffer(digits);
		while (buf.length() <= _precision)
			buf.insert(0, '0');
		buf.insert(buf.length() - _precision, _decimalSeparator);
		return sign + buf.toString();
	}
}
