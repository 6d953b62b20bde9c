/*
 * Converts between Class objects and their fully qualified names. The constructor registers
 * java.lang.Class as the handled type, parse loads a class by name, and format returns that name.
 */
package app.util;

final class ClassConverter extends AbstractConverter
{

	/**
	 * Converter for <tt>java.lang.Class</tt> instances.
	 */
	ClassConverter()
	{
		// Reuses the Class cached in ClassLookup, storing it there on first use so later instances
		// skip the lookup.
		super((ClassLookup.classClass != null) ? ClassLookup.classClass : 
			(ClassLookup.classClass = ClassLookup.classForName("java.lang.Class")) );
	}

	protected Object parse(String value) throws IllegalArgumentException
	{
		try
		{
			// Passing false loads the class without running its static initializers, using the
			// loader that loaded this converter.
			return Class.forName(value,false,this.getClass().getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalArgumentException("Did not find class "+value);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Could not load class"+value);
		}
	}

	protected String format(Object value)
	{
		Class clazz = (Class)value;
		return clazz.getName();
	}
}
