package app.tree.view;

/**
 * The real ends of an edge that a tree view shows at a folder node.
 */
class EdgeEnds
{
	/**
	 * TreeView.place reads these back to reroute the edge when nodes move.
	 */
	private final V.T.N source;
	private final V.T.N target;

	EdgeEnds(V.T.N source, V.T.N target)
	{
		this.source = source;
		this.target = target;
	}

	V.T.N getSource()
	{
		return source;
	}

	V.T.N getTarget()
	{
		return target;
	}
}
