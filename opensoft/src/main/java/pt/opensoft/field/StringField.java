package pt.opensoft.field;

/**
 * A Field whose primitive values are stored as Strings.
 */
public class StringField extends Field
{
	
	/** Creates a empty StringField. */
	public StringField(String name)
	{
		super(name);
	}

	/** Creates a StringField with the value param. */
	public StringField(String name, boolean value)
	{
		super(name, value);
	}

	/** Creates a StringField with the value param. */
	public StringField(String name, byte value)
	{
		super(name, value);
	}

	/** Creates a StringField with the value param. */
	public StringField(String name, char value)
	{
		super(name, value);
	}

	/** Creates a StringField with the value param. */
	public StringField(String name, double value)
	{
		super(name, value);
	}

	/** Creates a StringField with the value param. */
	public StringField(String name, float value)
	{
		super(name, value);
	}

	/** Creates a StringField with the value param. */
	public StringField(String name, int value)
	{
		super(name, value);
	}

	/** Creates a StringField with the value param. */
	public StringField(String name, long value)
	{
		super(name, value);
	}

	/** Creates a StringField with the value param. */
	public StringField(String name, Object value)
	{
		super(name, value);
	}

	/** Creates a StringField with the value param. */
	public StringField(String name, short value)
	{
		super(name, value);
	}

	public Object setValue(boolean value)
	{
		return setValue(String.valueOf(value));
	}

	public Object setValue(byte value)
	{
		return setValue(String.valueOf(value));
	}

	public Object setValue(char value)
	{
		return setValue(String.valueOf(value));
	}

	public Object setValue(double value)
	{
		return setValue(String.valueOf(value));
	}

	public Object setValue(float value)
	{
		return setValue(String.valueOf(value));
	}

	public Object setValue(int value)
	{
		return setValue(String.valueOf(value));
	}

	public Object setValue(long value)
	{
		return setValue(String.valueOf(value));
	}

	public Object setValue(short value)
	{
		return setValue(String.valueOf(value));
	}
}
