/*
 * Converts Dates to and from "yyyy-MM-dd HH:mm:ss" text.
 */
package app.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class DateConverter extends AbstractConverter
{
	/**
	 * One formatter is shared by every DateConverter instance and uses the default time zone and
	 * locale.
	 */
	private static DateFormat dateFormat = 
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Converter for <tt>java.util.Date</tt> instances.
	 */
	DateConverter()
	{
		super((ClassLookup.dateClass != null) ? ClassLookup.dateClass : 
			(ClassLookup.dateClass = ClassLookup.classForName("java.util.Date")));
	}

	protected Object parse(String text) throws IllegalArgumentException
	{
		try
		{
			// ParseException is rewrapped as IllegalArgumentException, the failure type the other
			// converters throw.
			return dateFormat.parse(text);
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException("Could not parse " + text + " " + e);
		}
	}

	protected String  format(Object value) throws IllegalArgumentException
	{
		return dateFormat.format((Date)value);
	}
}
