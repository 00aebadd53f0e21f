package pt.opensoft.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.List;

/**
 * Utilitarios de texto. Salvo indicacao em contrario, um argumento null devolve null.
 */
public class StringUtil {

	private static final String CP_850 = "Cp850";
	private static final String ISO_8859_1 = "ISO-8859-1";

	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Apenas os digitos 0-9, pelo menos um.
	 */
	public static boolean isNumeric(String s) {
		if (isEmpty(s)) return false;
		for (int i = 0; i < s.length(); i++) {
			if (!CharUtil.isNumeric(s.charAt(i))) return false;
		}
		return true;
	}

	/**
	 * Como isNumeric, aceitando um sinal '+' ou '-' no inicio.
	 */
	public static boolean isSignedNumeric(String s) {
		if (isEmpty(s)) return false;
		if (s.charAt(0) == '+' || s.charAt(0) == '-') s = s.substring(1);
		return isNumeric(s);
	}

	/**
	 * Alfanumerico: todos os caracteres sao letras ou digitos.
	 */
	public static boolean isText(String s) {
		if (s == null) return false;
		for (int i = 0; i < s.length(); i++) {
			if (!CharUtil.isText(s.charAt(i))) return false;
		}
		return true;
	}

	public static String trim(String s) {
		return (s == null) ? null : s.trim();
	}

	/**
	 * Retira as ocorrencias de c no fim do texto.
	 */
	public static String trimRight(String s, char c) {
		if (s == null) return null;
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == c) end--;
		return s.substring(0, end);
	}

	public static String capitalize(String s) {
		if (isEmpty(s)) return s;
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * Retira acentos e outros diacriticos.
	 */
	public static String normalize(String s) {
		if (s == null) return null;
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * Substitui todas as ocorrencias literais de find.
	 */
	public static String replace(String s, String find, String replacement) {
		return replace(s, find, replacement, false, false);
	}

	public static String replaceFirst(String s, String find, String replacement) {
		return replace(s, find, replacement, true, false);
	}

	public static String replaceIgnoreCase(String s, String find, String replacement) {
		return replace(s, find, replacement, false, true);
	}

	private static String replace(String s, String find, String replacement, boolean onlyFirst, boolean ignoreCase) {
		if (s == null || isEmpty(find)) return s;
		String text = ignoreCase ? s.toLowerCase() : s;
		String what = ignoreCase ? find.toLowerCase() : find;
		StringBuffer buffer = new StringBuffer();
		int from = 0;
		int index;
		while ((index = text.indexOf(what, from)) != -1) {
			buffer.append(s.substring(from, index)).append(replacement);
			from = index + find.length();
			if (onlyFirst) break;
		}
		buffer.append(s.substring(from));
		return buffer.toString();
	}

	public static String remove(String s, String part) {
		return replace(s, part, "");
	}

	/**
	 * Preenche s com c ate size caracteres, a esquerda ou a direita. Um s null conta como "".
	 */
	public static String padChars(String s, char c, int size, boolean left) {
		if (s == null) s = "";
		StringBuffer pad = new StringBuffer();
		for (int i = s.length(); i < size; i++) pad.append(c);
		return left ? pad.append(s).toString() : s + pad;
	}

	public static String padSpaces(String s, int size) {
		return padChars(s, ' ', size, false);
	}

	public static String padZeros(long value, int width) {
		return padChars(String.valueOf(value), '0', width, true);
	}

	public static String appendChars(String s, char c, int length) {
		return padChars(s, c, length, false);
	}

	public static String prependChars(String s, char c, int length) {
		return padChars(s, c, length, true);
	}

	/**
	 * O comprimento das partes juntas pelo separador.
	 */
	public static int length(List parts, String separator) {
		return ListUtil.toString(parts, separator).length();
	}

	/**
	 * Insere o separador de width em width caracteres.
	 */
	public static String insertSeparator(String text, String separator, int width) {
		if (text == null || width <= 0) return text;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length(); i += width) {
			if (i > 0) buffer.append(separator);
			buffer.append(text.substring(i, Math.min(text.length(), i + width)));
		}
		return buffer.toString();
	}

	/**
	 * Um byte por caracter (os 8 bits baixos).
	 */
	public static byte[] toByteArray(String s) {
		if (s == null) return null;
		byte[] bytes = new byte[s.length()];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) s.charAt(i);
		return bytes;
	}

	/**
	 * O stack trace completo.
	 */
	public static String toString(Throwable t) {
		if (t == null) return null;
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Passa so os caracteres acentuados (Latin-1) a entidades HTML; a marcacao fica como esta.
	 */
	public static String toHtml(String s) {
		return toHtml(s, false);
	}

	/**
	 * Passa os caracteres acentuados (Latin-1) a entidades HTML e, se pedido, tambem &lt; &gt; &amp; e &quot;.
	 */
	public static String toHtml(String s, boolean replaceHtmlSpecialChars) {
		if (s == null) return null;
		StringBuffer buffer = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (replaceHtmlSpecialChars && (c == '<' || c == '>' || c == '&' || c == '"')) {
				buffer.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : "&quot;");
			} else if (c >= 160 && c <= 255) {
				buffer.append("&#").append((int) c).append(';');
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * Codifica o texto em code page 850, um byte por caracter.
	 */
	public static String toString_CP_850(String s) {
		return recode(s, CP_850, ISO_8859_1);
	}

	/**
	 * Le texto em code page 850 vindo um byte por caracter.
	 */
	public static String toString_ISO_8859_1(String s) {
		return recode(s, ISO_8859_1, CP_850);
	}

	private static String recode(String s, String to, String from) {
		if (s == null) return null;
		try {
			return new String(s.getBytes(to), from);
		} catch (UnsupportedEncodingException e) {
			throw new WrappedRuntimeException(e);
		}
	}
}
