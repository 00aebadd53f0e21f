package pt.opensoft.field;

/**
 * Thrown when an error handler reaches its maximum number of errors.
 */
public class MaxErrorsExceededException extends ValidationException
{
	public MaxErrorsExceededException(int max)
	{
		super("Atingido o n\u00famero m\u00e1ximo de erros (" + max + ").");
	}
}
