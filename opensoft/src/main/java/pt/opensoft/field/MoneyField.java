package pt.opensoft.field;

/**
 * Amount in cents, shown with two decimal places and the currency's decimal separator.
 */
public class MoneyField extends ExactNumericField
{
	public static final int PRECISION = 2;

	public MoneyField(String name, char decimalSeparator)
	{
		this(name, null, decimalSeparator);
	}

	public MoneyField(String name, String centims, char decimalSeparator)
	{
		super(name, centims, PRECISION);
		_decimalSeparator = decimalSeparator;
	}
}
