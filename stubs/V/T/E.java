// Stand-in for the graph library's edge: its graph, source and target.
package V.T;

import java.util.List;

public class E
{
	I graph;
	N source;
	N target;

	/** graph of the edge, null once removed */
	public I d_4()
	{
		return graph;
	}

	public N V_4()
	{
		return source;
	}

	public N d_6()
	{
		return target;
	}

	/** next incoming edge of the same target */
	public E Y()
	{
		List in = target.in;
		int index = in.indexOf(this);
		return index >= 0 && index + 1 < in.size() ? (E) in.get(index + 1) : null;
	}
}
