package pt.opensoft.util;

import java.util.LinkedHashSet;

/**
 * Conjunto que devolve os elementos pela ordem em que foram inseridos.
 */
public class FIFOSet extends LinkedHashSet {

	public FIFOSet() {
		super();
	}
}
