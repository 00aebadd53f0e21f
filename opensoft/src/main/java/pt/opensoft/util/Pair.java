/*
 * Holds two objects fixed at construction; with no equals of its own, pairs compare by identity.
 */
package pt.opensoft.util;

/**
 * Par de valores.
 */
public class Pair {

	private Object _first;
	private Object _second;

	public Pair(Object first, Object second) {
		_first = first;
		_second = second;
	}

	public Object getFirst() {
		return _first;
	}

	public Object getSecond() {
		return _second;
	}
}
