package app.tree.view;

/**
 * Is told when a tree view gives an edge other ends.
 */
public interface EdgeUpdateListener
{
	/**
	 * @param e edge with its new ends
	 * @param wasHidden whether the edge stood for an end hidden in a folder before
	 * @param formerSource source before the change
	 * @param formerTarget target before the change
	 */
	void applyStyleUpdate(V.T.E e, boolean wasHidden, V.T.N formerSource, V.T.N formerTarget);
}
