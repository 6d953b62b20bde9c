package app.tree.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Provides the minus icon for tree views.
 */
class MinusIcon implements Icon
{
	/* (non-Javadoc)
	 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	 */
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// The caller's colour is saved and restored after painting.
		Color c2 = g.getColor();
		g.setColor(Color.white);
		g.fillRect(x + 1, y + 1, 14, 14);
		g.setColor(Color.black);
		// Same box and horizontal stroke as PlusIcon, without the vertical stroke.
		g.drawLine(x + 4, y + 8, x + 12, y + 8);
		g.drawRect(x + 1, y + 1, 14, 14);
		g.setColor(c2);
	}
	
	/**
	 * @see javax.swing.Icon#getIconWidth()
	 */
	public int getIconWidth()
	{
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
