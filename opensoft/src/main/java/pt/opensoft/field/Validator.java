package pt.opensoft.field;

import java.util.Vector;

/**
 * Validates an object and returns the errors found.
 */
public interface Validator
{
	public Vector validate(Object obj);
}
