/*
 * Base for named setters whose case sensitivity is fixed when they are built. Each value
 * constructor first names the setter, then hands the value to the setValue overload for its type;
 * setValue(Object) is left for subclasses to define.
 */
package pt.opensoft.field;

/**
 * Setters can be case insensitive ('Name' will work the same as 'NaMe')
 * or case sensitive ('Name' will consider a different key from 'NaMe')
 */
public abstract class Setter extends Setter118
{
	protected Setter(String name)
	{
		super(name);
	}
	
	protected Setter(String name, boolean bCaseSensitive)
	{
		super(name, bCaseSensitive);
	}

	protected Setter(String name, boolean value, boolean bCaseSensitive)
	{
		super(name, bCaseSensitive);
		// setValue runs inside the constructor, before a subclass's own field initializers and
		// constructor body, so an override must not depend on them.
		setValue(value);
	}
	
	protected Setter(String name, byte value, boolean bCaseSensitive)
	{
		super(name, bCaseSensitive);
		setValue(value);
	}

	protected Setter(String name, char value, boolean bCaseSensitive)
	{
		super(name, bCaseSensitive);
		setValue(value);
	}

	protected Setter(String name, double value, boolean bCaseSensitive)
	{
		super(name, bCaseSensitive);
		setValue(value);
	}

	protected Setter(String name, float value, boolean bCaseSensitive)
	{
		super(name, bCaseSensitive);
		setValue(value);
	}

	protected Setter(String name, int value, boolean bCaseSensitive)
	{
		super(name, bCaseSensitive);
		setValue(value);
	}

	protected Setter(String name, long value, boolean bCaseSensitive)
	{
		super(name, bCaseSensitive);
		setValue(value);
	}

	protected Setter(String name, final Object value, boolean bCaseSensitive)
	{
		super(name, bCaseSensitive);
		setValue(value);
	}

	protected Setter(String name, final short value, boolean bCaseSensitive)
	{
		super(name, bCaseSensitive);
		setValue(value);
	}

	public abstract Object setValue(Object value);
}
