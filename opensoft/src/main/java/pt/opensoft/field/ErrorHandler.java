package pt.opensoft.field;

import java.util.Vector;

/**
 * Keeps the errors found by a validator, up to an optional maximum.
 */
public interface ErrorHandler
{
	public void clear();

	public void error(Object error);

	public Object getError(int index);

	public Vector getErrors();

	public int getMaxErrrors();

	public void setMaxErrors(int max);
}
