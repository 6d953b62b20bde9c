// Stand-in for the graph library's edge list.
package V.T;

import java.util.ArrayList;
import java.util.List;

public class S
{
	private List items = new ArrayList();

	public S(E e)
	{
		items.add(e);
	}

	public c d_12()
	{
		return new ListCursor(items);
	}
}
