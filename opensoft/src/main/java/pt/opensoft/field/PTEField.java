package pt.opensoft.field;

public class PTEField extends MoneyField {
	//the decimal separator in the money fields.
	private static final char PTE_DECIMAL_SEPARATOR = '$';

	public PTEField() {
		super("PTEField", PTE_DECIMAL_SEPARATOR);
	}
	
	/**
	 * Constructor.
	 */
	public PTEField(String name) {
		super(name,PTE_DECIMAL_SEPARATOR);
	}

	public PTEField(String name, String centims) {
		super(name, centims, PTE_DECIMAL_SEPARATOR);
		
		setPrecision(2);
	}

	/**
	 * @return A string with the value of this Field formated with the specific formatter of this Field.
	 */
	public String toHtml() {
		return toString();
	}

	/**
	 * @return A string with the value of this Field formated with the specific formatter of this Field.
	 */
	public String toString() {
		return format();
	}
}
