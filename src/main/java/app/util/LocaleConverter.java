/*
 * Converts Locales to and from underscore-joined text such as "de_CH". Parse splits the text into
 * language, country and variant, and format rebuilds the same form.
 */
package app.util;

import java.util.Locale;
import java.util.StringTokenizer;

final class LocaleConverter extends AbstractConverter
{	
	/**
	 * Converter for <tt>java.util.Locale</tt> instances.
	 */
	LocaleConverter()
	{
		super((ClassLookup.localeClass != null) ? ClassLookup.localeClass : 
			(ClassLookup.localeClass = ClassLookup.classForName("java.util.Locale")));
	}

	protected Object parse(String text) throws IllegalArgumentException
	{
		StringTokenizer st = new StringTokenizer(text, "_", false);
		// Empty text has no token, so nextToken throws NoSuchElementException here; tokens after
		// the third are ignored.
		String language = st.nextToken();
		if (st.hasMoreTokens())
		{
			String country = st.nextToken();
			if (st.hasMoreTokens())
			{
				String variant = st.nextToken();
				return new Locale(language, country, variant);
			}
			return new Locale(language, country);
		}
		return new Locale(language, "");
	}

	protected String format(Object value)
	{
		Locale locale = (Locale)value;
		String result = locale.getLanguage();
		// The variant is written only when a country exists, so parse assigns each token to the
		// correct position.
		if (locale.getCountry().length() > 0)
		{
			result += '_' + locale.getCountry();
			if (locale.getVariant().length() > 0)
			{
				result += '_' + locale.getVariant();
			}
		}
		return result;
	}
}
