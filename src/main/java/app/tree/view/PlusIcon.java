package app.tree.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Provides the plus icon for tree views.
 */
class PlusIcon implements Icon
{
	/* (non-Javadoc)
	 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	 */
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// The caller's colour is saved and restored, so painting leaves the Graphics as found.
		Color c2 = g.getColor();
		g.setColor(Color.white);
		// The box spans pixels 1 to 15 of the 16-pixel icon. Both strokes run from 4 to 12 and
		// cross at 8.
		g.fillRect(x + 1, y + 1, 14, 14);
		g.setColor(Color.black);
		g.drawLine(x + 8, y + 4, x + 8, y + 12);
		g.drawLine(x + 4, y + 8, x + 12, y + 8);
		g.drawRect(x + 1, y + 1, 14, 14);
		g.setColor(c2);
	}
	
	/**
	 * @see javax.swing.Icon#getIconWidth()
	 */
	public int getIconWidth()
	{
		// Keep equal to MinusIcon's size so both icons take the same space.
		return 16;
	}
	
	/**
	 * @see javax.swing.Icon#getIconHeight()
	 */
	public int getIconHeight()
	{
		return 16;
	}
}
