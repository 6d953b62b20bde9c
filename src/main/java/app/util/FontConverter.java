/*
 * Converts Fonts to and from "family-STYLE-size" text. Parsing is delegated to Font.decode, which
 * reads that same pattern.
 */
package app.util;

import java.awt.Font;

final class FontConverter extends AbstractConverter
{	
	/**
	 * Converter for <tt>java.awt.Font</tt> instances.
	 */
	FontConverter()
	{
		super((ClassLookup.fontClass != null) ? ClassLookup.fontClass : 
			(ClassLookup.fontClass = ClassLookup.classForName("java.awt.Font")));
	}

	protected Object parse(String text) throws IllegalArgumentException
	{
		return Font.decode(text);
	}

	protected String format(Object value) throws IllegalArgumentException
	{
		Font font = (Font)value;
		StringBuffer buffer = new StringBuffer(50);
		buffer.append(font.getFamily());
		buffer.append('-');
		// PLAIN is zero, so the bit tests below add nothing for it; bold italic gives
		// "BOLDITALIC", e.g. "Serif-BOLDITALIC-12".
		if (font.getStyle() == Font.PLAIN) buffer.append("PLAIN");
		if ((font.getStyle() & Font.BOLD) == Font.BOLD) buffer.append("BOLD");
		if ((font.getStyle() & Font.ITALIC) == Font.ITALIC) buffer.append("ITALIC");
		buffer.append('-');
		buffer.append(font.getSize());
		return buffer.toString();
	}
}
