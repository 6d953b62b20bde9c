package app.tree.view;

/**
 * Receives the changes of a {@link TreeView}.
 */
public interface TreeChangeHandler
{
	/**
	 * Called in registration order; a handler added while a change fires misses that change.
	 */
	void handleChange(TreeChangeEvent change);
}
