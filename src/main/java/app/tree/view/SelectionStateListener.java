package app.tree.view;

import V.d.dW;
import V.d.eA;
import V.d.eq;

/**
 * Updates node realizers in response to tree change events.
 */
public class SelectionStateListener implements TreeChangeHandler
{
	/**
	 * When false, the newly active realizer of a group realizer is moved
	 * to the position of its first realizer.
	 */
	boolean labelsFixed = true;
	
	/**
	 * Whether the group realizer's flag read before switching realizers
	 * is restored afterwards.
	 */
	boolean editable;
	
	/**
	 * Returns whether the group realizer's flag is restored after switching realizers.
	 * 
	 * @return whether the flag is restored
	 */
	public boolean getEditable()
	{
		return editable;
	}

	/**
	 * Sets whether the group realizer's flag is restored after switching realizers.
	 * 
	 * @param editable whether the flag is restored
	 */
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}
	
	public void handleChange(TreeChangeEvent change)
	{
		TreeView source;

		source = (TreeView) change.getSource();
		
		// Type 6 only records whether its target is a leaf. That value later decides whether a
		// switched realizer is moved.
		if (change.getChangeType() == 6)
		{
			labelsFixed = source.isLeafNode((V.T.N) change.getTarget());
		}
		
		if (change.getChangeType() != 4)
			return;
		
		V.T.N node = (V.T.N) change.getTarget();

		eA realizer = ((dW) node.d_5()).d_49(node);

		// Leaf nodes keep their realizer unchanged.
		if (source.isLeafNode(node))
			return;
		
		if (realizer instanceof FolderStateRealizer)
		{
			((FolderStateRealizer) realizer).setFolder(source.hasInnerGraph(node));
		}
		else if (realizer instanceof eq)
		{
			eq group = (eq) realizer;
			// Flag read before switching, and written back only when getEditable() is true.
			boolean oe = group.I();
			eA active;
			
			// Group nodes get realizer 0 with the folder off; other nodes get realizer 1 with the
			// folder on.
			if (source.isGroupNode(node))
			{
				active = group.d_31(0);
				group.y(active);
				if (getEditable())
					group.y(oe);
				if (active instanceof FolderStateRealizer)
					((FolderStateRealizer) active).setFolder(false);
			}
			else
			{
				active = group.d_31(1);
				group.y(active);
				if (getEditable())
					group.y(oe);
				// move to the position of the first realizer
				if (!labelsFixed)
					active.y(group.d_31(0).d_9(), group.d_31(0).y());
				if (active instanceof FolderStateRealizer)
					((FolderStateRealizer) active).setFolder(true);
			}
			
		}
	}
}
