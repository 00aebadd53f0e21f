package pt.opensoft.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberUtil {

	private NumberUtil() {
	}

	/**
	 * Formato sem separador de milhares, com ate fractionDigits casas decimais. integerDigits e o numero
	 * de digitos inteiros esperado; os que o excedam nao sao cortados.
	 */
	public static NumberFormat getNumberFormat(int integerDigits, int fractionDigits) {
		NumberFormat format = NumberFormat.getInstance();
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(fractionDigits);
		return format;
	}

	/**
	 * Formato decimal com o padrao dado, com os simbolos da lingua por omissao
	 * (ou com o ponto decimal, se localized for false).
	 */
	public static NumberFormat getNumberFormat(String pattern, boolean localized) {
		if (localized) return new DecimalFormat(pattern);
		return new DecimalFormat(pattern, new java.text.DecimalFormatSymbols(java.util.Locale.US));
	}

	/**
	 * Numero de digitos decimais de n.
	 */
	public static int size(int n) {
		return String.valueOf(Math.abs((long) n)).length();
	}

	public static String toString(int value, int width) {
		return StringUtil.padZeros(value, width);
	}

	/**
	 * O valor sem escala com fractionDigits casas decimais, como xs:decimal: (12345, 2, '.') da "123.45".
	 */
	public static String toXSDNumericType(long unscaled, int fractionDigits, char decimalSeparator) {
		String text = new BigDecimal(BigInteger.valueOf(unscaled), fractionDigits).toPlainString();
		return text.replace('.', decimalSeparator);
	}
}
