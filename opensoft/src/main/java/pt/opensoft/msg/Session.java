package pt.opensoft.msg;

/**
 * The session of the user who sends a request: values kept between requests.
 */
public interface Session
{
	public Object getValue(String name);

	/** @return the previous value */
	public Object setValue(String name, Object value);

	/** @return the removed value */
	public Object remove(String name);
}
