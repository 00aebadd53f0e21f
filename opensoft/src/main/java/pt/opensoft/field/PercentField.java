package pt.opensoft.field;

import pt.opensoft.util.StringUtil;

public class PercentField extends ExactNumericField {

	public static final int DEFAULT_PRECISION = 1;

	/**
	 * Construtor.
	 */
	public PercentField(String str, String value, int prec) {
		super(str, value, prec);		
	}

	/**
	 * Construtor.
	 */
	public PercentField(String str, String value) {
		this(str,value,DEFAULT_PRECISION);
	}

	/**
	 * Construtor.
	 */
	public PercentField(String str, long value) {
		this(str,String.valueOf(value),DEFAULT_PRECISION);
	}

	/**
	 * Construtor.
	 */
	public PercentField(String str) {
		this(str,0);
	}

	public static boolean isValid(String val, int precision) {
		if (val == null || val.trim().length() == 0)
			return false;
		
		int pos = val.indexOf('.');
		if (pos != -1)
			return false;

		pos = val.indexOf(',');

		if (pos == -1 || pos > 3)
			return false;

		if (pos > val.length() - precision - 1)
			return false;

		return (StringUtil.isNumeric(StringUtil.remove(val,String.valueOf(','))));
	}

	/**
	 * Formats the value to HTML.
	 * @return The value as HTML.
	 */
	public String toHtml() {
		return new StringBuffer().append(toString()).append("%").toString();
	}

	/**
	 * Formats the value of this field.
	 * @return Returns the value formatted as String.
	 */
	public String toString() {
		return format();
	}

	/**
	 * Cria um PercentField a partir de uma percentagem válida
	 *
	 * @param value percentagem válida
	 * @return Novo PercentField contendo um valor válido.
	 */
	public static PercentField fromValidPercent(String name, String value) {
		return new PercentField(name, StringUtil.remove(value,String.valueOf(',')));
	}
}
