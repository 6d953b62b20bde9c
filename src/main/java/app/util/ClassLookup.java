package app.util;

/**
 * Caches the Class objects the converters are made for.
 */
class ClassLookup
{
	static Class classClass;
	static Class colorClass;
	static Class dateClass;
	static Class fontClass;
	static Class localeClass;

	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			// Turns the checked exception into an Error, so callers need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
