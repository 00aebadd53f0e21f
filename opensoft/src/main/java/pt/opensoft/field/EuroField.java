package pt.opensoft.field;

/**
 * Amount in euro cents, shown with ',' as decimal separator.
 */
public class EuroField extends MoneyField
{
	private static final char EURO_DECIMAL_SEPARATOR = ',';

	public EuroField(String name, String centims)
	{
		super(name, centims, EURO_DECIMAL_SEPARATOR);
	}

	/**
	 * @return true para um valor em euros: digitos, opcionalmente ',' e ate duas casas decimais.
	 */
	public static boolean isValid(String amount)
	{
		return amount != null && amount.matches("[0-9]+(,[0-9]{1,2})?");
	}
}
