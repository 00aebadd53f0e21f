package pt.opensoft.util;

/**
 * Data invalida: formato errado ou texto que nao respeita o formato.
 */
public class InvalidDate extends RuntimeException {

	public InvalidDate(String message) {
		super(message);
	}
}
