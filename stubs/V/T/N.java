// Stand-in for the graph library's node: its graph and its incoming and outgoing edges in order.
package V.T;

import java.util.ArrayList;
import java.util.List;

public class N
{
	I graph;
	List in = new ArrayList();
	List out = new ArrayList();

	N(I graph)
	{
		this.graph = graph;
	}

	/** graph of the node, null once removed */
	public I d_5()
	{
		return graph;
	}

	/** in-degree */
	public int V_4()
	{
		return in.size();
	}

	/** first incoming edge */
	public E Y_3()
	{
		return in.isEmpty() ? null : (E) in.get(0);
	}

	/** first outgoing edge */
	public E y_3()
	{
		return out.isEmpty() ? null : (E) out.get(0);
	}

	/** incoming and outgoing edges */
	public c y_4()
	{
		List all = new ArrayList(in);
		all.addAll(out);
		return new ListCursor(all);
	}
}
