/*
 * Converts Colors to and from "#rrggbb" text, with an optional two-digit alpha suffix "#rrggbbaa".
 * Format writes the alpha suffix only for translucent colors, and parse reads it back.
 */
package app.util;

import java.awt.Color;

final class ColorConverter extends AbstractConverter
{
	/**
	 * Converter for <tt>java.awt.Color</tt> instances.
	 */
	ColorConverter()
	{
		super((ClassLookup.colorClass != null) ? ClassLookup.colorClass : 
			(ClassLookup.colorClass = ClassLookup.classForName("java.awt.Color")));
	}

	protected Object parse(String value) throws IllegalArgumentException
	{
		// Drops the first character, the leading '#', without checking what it is.
		String hex = value.substring(1);
		// More than six digits means an alpha suffix follows, e.g. "#FF800040" gives rgb 0xFF8000
		// and alpha 0x40, i.e. Color(255,128,0,64); six or fewer go through Color.decode and come
		// out opaque.
		if (hex.length() > 6)
		{
			int rgb = Integer.parseInt(hex.substring(0,6),16);
			int alpha = Integer.parseInt(hex.substring(6), 16);
			return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha);
		}
		else return Color.decode("0x" + hex);
	}

	protected String  format(Object value) throws IllegalArgumentException
	{
		Color color = (Color)value;
		StringBuffer buffer = new StringBuffer(7);
		buffer.append('#');
		String s = Integer.toHexString(color.getRed());
		if (s.length() == 1) buffer.append('0');
		buffer.append(s);
		s = Integer.toHexString(color.getGreen());
		if (s.length() == 1) buffer.append('0');
		buffer.append(s);
		s = Integer.toHexString(color.getBlue());
		if (s.length() == 1) buffer.append('0');
		buffer.append(s);
		int a = color.getAlpha();
		// Opaque colors omit alpha, so Color(255,128,0) formats as "#ff8000" in lowercase hex,
		// each component zero-padded to two digits.
		if (a < 255)
		{
			s = Integer.toHexString(a);
			if (s.length() == 1) buffer.append('0');
			buffer.append(s);
		}
		return buffer.toString();
	}
}
