package pt.opensoft.field;

import java.util.Vector;

/**
 * ErrorHandler that keeps the errors in a list. A maximum of 0 means no limit.
 */
public class ListErrorHandler implements ErrorHandler
{
	protected Vector _errors = new Vector();

	protected int _maxErrors = 0;

	public ListErrorHandler()
	{
	}

	public void clear()
	{
		_errors.clear();
	}

	public void error(Object error)
	{
		_errors.add(error);
		if (_maxErrors > 0 && _errors.size() >= _maxErrors)
			throw new MaxErrorsExceededException(_maxErrors);
	}

	public Object getError(int index)
	{
		return _errors.get(index);
	}

	public Vector getErrors()
	{
		return _errors;
	}

	public int getMaxErrrors()
	{
		return _maxErrors;
	}

	public void setMaxErrors(int max)
	{
		_maxErrors = max;
	}
}
