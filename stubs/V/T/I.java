// Stand-in for the graph library's graph: creates, moves and removes nodes and edges.
package V.T;

import java.util.ArrayList;
import java.util.List;

public class I
{
	List nodes = new ArrayList();
	List edges = new ArrayList();

	/** removes all nodes and edges */
	public void g()
	{
		Object[] all = nodes.toArray();
		for (int i = 0; i < all.length; i++)
			removeNode((N) all[i]);
	}

	/** removes an edge */
	public void y(E e)
	{
		if (e.graph != this)
			return;
		edges.remove(e);
		e.source.out.remove(e);
		e.target.in.remove(e);
		e.graph = null;
	}

	/** cursor over the nodes */
	public d_2 d_20()
	{
		return new ListCursor(nodes);
	}

	/** Stand-in only. */
	public N createNode()
	{
		N n = new N(this);
		nodes.add(n);
		return n;
	}

	/** Stand-in only. */
	public E createEdge(N source, N target)
	{
		E e = new E();
		changeEdge(e, source, target);
		return e;
	}

	/** Stand-in only: removes a node with its edges. */
	public void removeNode(N n)
	{
		for (c all = n.y_4(); all.d_5(); all.I())
		{
			E e = (E) all.d_4();
			if (e.graph != null)
				e.graph.y(e);
		}
		nodes.remove(n);
		n.graph = null;
	}

	/** Stand-in only: moves a node into this graph; its edges stay until the caller changes them. */
	public void moveNode(N n)
	{
		n.graph.nodes.remove(n);
		nodes.add(n);
		n.graph = this;
	}

	/** Stand-in only: gives an edge new ends, moving it into this graph. */
	public void changeEdge(E e, N source, N target)
	{
		if (e.graph != null)
		{
			e.graph.edges.remove(e);
			e.source.out.remove(e);
			e.target.in.remove(e);
		}
		e.graph = this;
		e.source = source;
		e.target = target;
		edges.add(e);
		source.out.add(e);
		target.in.add(e);
	}
}
