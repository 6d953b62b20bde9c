package app.util;

import java.util.Comparator;

/**
 * Compares objects by their natural order.
 */
class ObjectComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		// Throws ClassCastException unless o1 is Comparable and accepts o2's type.
		return ((Comparable)o1).compareTo(o2);
	}
}
