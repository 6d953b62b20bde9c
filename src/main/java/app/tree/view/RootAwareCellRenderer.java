package app.tree.view;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Replaces any {@link V.T.I} with the root label object
 * before passing it to the delegate <code>TreeCellRenderer</code>.
 */
public class RootAwareCellRenderer implements TreeCellRenderer
{
	/**
	 * Called for every cell; only V.T.I values are swapped before delegating.
	 */
	private TreeCellRenderer delegate;
	private Object rootLabel;
	
	/**
	 * Creates a new <code>RootAwareCellRenderer</code> whose delegate
	 * is <code>DefaultTreeCellRenderer</code> and whose root label is
	 * "Root".
	 */
	public RootAwareCellRenderer()
	{
		this(new DefaultTreeCellRenderer());
	}
	
	/**
	 * Creates a new <code>RootAwareCellRenderer</code> whose delegate
	 * is <code>delegate</code> and whose root is "Root".
	 * 
	 * @param delegate delegate renderer
	 */
	public RootAwareCellRenderer(TreeCellRenderer delegate)
	{
		this.delegate = delegate;
		
		rootLabel = "Root";
	}
	
	/**
	 * Retrieves the current root label object. Objects of type 
	 * {@link V.T.I} are replaced with the root label object
	 * and passed to the delegate renderer.
	 * 
	 * @return root label object
	 */
	public Object getRootLabel()
	{
		return rootLabel;
	}
	
	/**
	 * Sets the current root label object. Objects of type 
	 * {@link V.T.I} are replaced with the root label object
	 * and passed to the delegate renderer.
	 *
	 * @param rootLabel new root label
	 */
	public void setRootLabel(Object rootLabel)
	{
		// Any object, including null, is handed unchanged to the delegate as the cell value. A
		// DefaultTreeCellRenderer turns it into text through JTree.convertValueToText.
		this.rootLabel = rootLabel;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus)
	{
		// Every V.T.I value is rendered as rootLabel, not only the tree's root. All other values
		// pass through unchanged.
		if (value instanceof V.T.I)
			value = rootLabel;
		
		return delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
	}
}
