// Stand-in only: the cursor of the graph library's stand-in lists. It walks a copy, so removing
// the current element does not disturb it.
package V.T;

import java.util.Collection;

class ListCursor implements c, d_2
{
	private final Object[] items;
	private int index;

	ListCursor(Collection items)
	{
		this.items = items.toArray();
	}

	public boolean d_5()
	{
		return index < items.length;
	}

	public Object d_4()
	{
		return items[index];
	}

	public N d_8()
	{
		return (N) items[index];
	}

	public void I()
	{
		index++;
	}
}
