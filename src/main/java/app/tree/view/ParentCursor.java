package app.tree.view;

/** 
 * Keeps track of the path to the root graph while
 * iterating through the tree.
 */
class ParentCursor
{
	V.T.I graph;
	V.T.N parentNode;
	
	private final TreeView bridge;
	
	/**
	 * Creates a new <code>ParentCursor</code> that lets an
	 * iterating cursor keep track of the path to the root
	 * graph.
	 * 
	 * @param stree tree view
	 * @param graph iterating graph
	 * @param parentNode node associated with this cursor
	 */
	ParentCursor(TreeView stree, V.T.I graph,
			V.T.N parentNode)
	{
		this.bridge = stree;
		
		this.graph = graph;
		this.parentNode = parentNode;
	}
	
	/**
	 * Retrieves the graph containing the node associated with this cursor.
	 * 
	 * @return graph of the node, or null if there is no node
	 */
	V.T.I getNodeObject()
	{
		// A cursor without a node gives null here, which ends the getParentCursor chain.
		return parentNode != null
			? parentNode.d_5() : null;
	}

	/**
	 * Retrieves the graph associated with this cursor.
	 * 
	 * @return iterating graph
	 */
	V.T.I getRootObject()
	{
		return graph;
	}
	
	/**
	 * Retrieves the node associated with this cursor.
	 * 
	 * @return iterating node
	 */
	V.T.N getNode()
	{
		return parentNode;
	}
	
	/**
	 * Retrieves the cursor for the graph containing the
	 * node of this cursor.
	 * 
	 * @return parent cursor, or null if there is none
	 */
	ParentCursor getParentCursor()
	{
		V.T.I no;
		
		no = getNodeObject();
		return no != null ?
			TreeView.getParentCursor(bridge, no) : null;
	}
	
	/**
	 * Builds the list of nodes from the given node up to
	 * the graph of this cursor.
	 * 
	 * @param ge node the node to build the path to
	 * 
	 * @return path as a 
	 * {@link V.T.w}, or null if the walk ended in a null graph
	 */
	V.T.w buildPathTo(V.T.N ge)
	{
		// Lists ge first, then the owner node of each graph passed on the way up. For example, ge
		// in G2, with G2 owned by n1 in this cursor's graph, gives [ge, n1].
		V.T.w result = null;
		
		// easy case
		if (ge.d_5() == graph)
		{
			result = new V.T.w();
			result.Y(ge);

			return result;
		}
		
		V.T.I no;
		V.T.I it;
		
		no = ge.d_5();

		result = new V.T.w();
		result.Y(ge);
		
		// Stops at this cursor's graph, at the root graph or at a null graph, whichever is met first.
		for (it = no; it != null && it != graph && it != bridge.getRootGraph();
			it = bridge.getParentGraph(it))
		{
			result.Y(bridge.getOwnerNode(it));
		}

		no = it;
		
		// the walk ended in a null graph
		if (no == null)
		{
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Removes a subtree from this cursor's level of iteration.
	 * 
	 * @param ge top node of subtree to remove
	 */
	void removeSubtree(V.T.N ge)
	{
		V.T.N ent;
		V.T.I eno;
		V.T.c edges;
		ParentCursor epc;
		V.T.E e;
		EdgeEnds einfo;
		
		// An inner graph is first cleared with g() and detached. The recursive call then processes
		// ge's edges.
		if (bridge.hasInnerGraph(ge))
		{
			bridge.getInnerGraph(ge).g();
			bridge.detachInnerGraph(ge);
			removeSubtree(ge);
			return;
		}
		
		ent = getNode();
		epc = getParentCursor();

		// Visits this cursor's node and each parent cursor's node, but not the node of the topmost
		// cursor, which has no parent cursor.
		while (epc != null)
		{
			eno = ent.d_5();

			edges = ent.y_4();
			while (edges.d_5())
			{
				e = (V.T.E) edges.d_4();
				einfo = TreeView.getEdgeEnds(bridge,
					e);

				// remove edges terminating in removed subtree
				if (einfo != null &&
					(einfo.getTarget() == ge ||
					einfo.getSource() == ge))
				{
					eno.y(e);
				}
				// Advanced after the removal, so each edge is checked once.
				edges.I();
			}

			ent = epc.getNode();
			epc = epc.getParentCursor();
		}
	}
}
