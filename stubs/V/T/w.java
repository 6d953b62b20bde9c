// Stand-in for the graph library's node list.
package V.T;

import java.util.ArrayList;
import java.util.List;

public class w
{
	private List items = new ArrayList();

	public w()
	{
	}

	/** appends */
	public boolean Y(Object o)
	{
		return items.add(o);
	}

	/** a fresh cursor */
	public d_2 d_12()
	{
		return new ListCursor(items);
	}

	/** first node, null if empty */
	public N d_13()
	{
		return items.isEmpty() ? null : (N) items.get(0);
	}
}
