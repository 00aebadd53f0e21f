package pt.opensoft.util;

/**
 * Um ano: o dia 1 de Janeiro desse ano.
 */
public class Year extends DateTime {

	public Year() {
		super(new DateTime().getYear(), 0, 1);
		setFormat("yyyy");
	}
}
