package app.util;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;
import java.util.Locale;

/**
 * Converts values of one type to text and back. Bad input gives an IllegalArgumentException.
 */
public abstract class AbstractConverter
{
	private final Class type;

	/**
	 * Package-private, so only classes in app.util can subclass.
	 */
	AbstractConverter(Class type)
	{
		this.type = type;
	}

	/**
	 * Returns a converter for Class, Color, Date, Font or Locale values.
	 * @exception IllegalArgumentException for any other type.
	 */
	public static AbstractConverter getConverter(Class type)
	{
		// Types are compared by identity, so a subclass of Color or Font gets no converter.
		if (type == Class.class) return new ClassConverter();
		if (type == Color.class) return new ColorConverter();
		if (type == Date.class) return new DateConverter();
		if (type == Font.class) return new FontConverter();
		if (type == Locale.class) return new LocaleConverter();
		throw new IllegalArgumentException("No converter for " + type);
	}

	public Class getType()
	{
		return type;
	}

	public Object toObject(String text)
	{
		// Null handling and errors are those of the subclass's parse.
		return parse(text);
	}

	public String toString(Object value)
	{
		return format(value);
	}

	protected abstract Object parse(String text);

	protected abstract String format(Object value);
}
