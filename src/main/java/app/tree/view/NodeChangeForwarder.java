package app.tree.view;

import V.d.M;
import V.d.T7;
import V.d.eA;
import V.d.eV;
import V.d.eq;

/**
 * Forwards low-level realizer updates from the wrapped
 * graph to the tree model, so that display changes can
 * be propagated.
 */
public class NodeChangeForwarder implements T7
{
	/**
	 * @see V.d.T7#onGraph2DEvent(V.d.eV)
	 */
	public void onGraph2DEvent(eV e)
	{
		TreeView view = TreeView.forGraph(e.d());
		V.T.N updateNode;
		
		// Graphs without a tree view are ignored.
		if (view == null)
			return;

		updateNode = null;
		
		String name = e.getPropertyName();
		// A text change is forwarded for the node that d_21() returns.
		if (e.d_4() instanceof M &&
				"text".equals(name))
		{
			updateNode = ((M) e.d_4()).d_21();
		}
		else if (e.d_4() instanceof V.T.N &&
				"realizer".equals(name))
		{
			updateNode = (V.T.N) e.d_4();
			
			eA oldRealizer = (eA) e.getOldValue();
			eA newRealizer = (eA) e.getNewValue();
			
			// handle case where a realizer is replaced by another
			// of the same class; these updates should be ignored
			if (oldRealizer != null && newRealizer != null &&
					oldRealizer.d_11().equals(newRealizer.d_11()))
			{
				// group realizers are forwarded anyway
				if (!(newRealizer instanceof eq))
					return;
			}
		}

		if (updateNode != null)
		{
			// Both kinds are forwarded as change type 2, with the node's graph and the node
			// itself.
			view.fireChange(new TreeChangeEvent(view,
					(byte) 2, updateNode.d_5(),
					updateNode));
		}
	}
}
