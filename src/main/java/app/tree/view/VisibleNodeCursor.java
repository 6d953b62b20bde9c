package app.tree.view;

/**
 * Cursor for the nodes and edges in a tree view, including only
 * those elements that are not hidden.
 */
final class VisibleNodeCursor extends TreeCursorBase
{
	private final TreeView bridge;
	
	/**
	 * Creates a <code>VisibleNodeCursor</code> that 
	 * traverses only visible nodes and edges in a {@link TreeView}
	 * view
	 * 
	 * @param stree tree view
	 * @param root root object of the graph in the
	 * tree view
	 */
	VisibleNodeCursor(TreeView stree, V.T.N root)
	{
		super(stree, root);
		
		this.bridge = stree;
		currentEdge = findParentEdge(root);
	}

	/**
	 * Follows Y_3 edges through each edge's V_4() node while that node's V_4() is positive and its
	 * mapped node is missing or has no inner graph. Returns the last edge taken, or null when
	 * n.V_4() is 0.
	 */
	V.T.E findParentEdge(V.T.N n)
	{
		V.T.E ge = null;
		V.T.N in = (V.T.N) TreeView.getNodeMap(bridge).get(n);
		
		if (n.V_4() > 0)
		{
			ge = n.Y_3();
			
			// walk up until the mapped node has an inner graph
			for (n = ge.V_4(), in =
				(V.T.N) TreeView.getNodeMap(bridge).get(n);
				n.V_4() > 0 &&
				((in == null ||
				!bridge.hasInnerGraph(in))); n =
				ge.V_4(), in = (V.T.N)
				TreeView.getNodeMap(bridge).get(n))
			{
				ge = n.Y_3();
			}			
		}
		return ge;
	}

	V.T.E
	successorEdge(V.T.E e)
	{
		return e.Y();
	}

	void
	advanceCursor()
	{
		V.T.N n;
		
		// On the first step there is no current edge. Reaching endEdge ends the iteration with no
		// current node.
		if (currentEdge == null)
		{
			if (nextEdge == endEdge)
			{
				valid = false;
				currentNode = null;
				return;
			}

			currentEdge = nextEdge;
		
			n = currentEdge.V_4();

			currentNode = (V.T.N) TreeView.getNodeMap(bridge).get(n);
			valid = true;

			nextEdge = currentEdge.d_6().y_3();
			// successor
			currentEdge = successorEdge(currentEdge);
			return;
		}

		n = currentEdge.V_4();
		
		// check if we're below a node without inner graph
		if (n.V_4() > 0 && !bridge.hasInnerGraph(
			(V.T.N) TreeView.getNodeMap(bridge).get(n)))
		{
			currentEdge = findParentEdge(n);
		}
		
		n = currentEdge.V_4();
		currentNode = (V.T.N) TreeView.getNodeMap(bridge).get(n);
		valid = true;

		// nextEdge is read from the current edge before currentEdge moves on to its successor.
		nextEdge = currentEdge.d_6().y_3();
		// successor
		currentEdge = successorEdge(currentEdge);
}
}
