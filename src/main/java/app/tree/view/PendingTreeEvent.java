/*
 * Holds one tree model event until it is sent, then hands it to each listener through the callback
 * its kind picks.
 */
package app.tree.view;

import java.util.Collection;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * A queued tree model event and its kind: 0 removed, 1 inserted, 2 changed.
 */
class PendingTreeEvent
{
	TreeModelEvent event;
	private byte kind;

	PendingTreeEvent(TreeModelEvent event, byte kind)
	{
		this.event = event;
		this.kind = kind;
	}

	void fire(Collection listeners)
	{
		if (listeners == null)
			return;
		// Copying to an array keeps the loop steady if a listener changes the collection while the
		// event goes out.
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
		{
			TreeModelListener l = (TreeModelListener) all[i];
			if (kind == 0)
				l.treeNodesRemoved(event);
			else if (kind == 1)
				l.treeNodesInserted(event);
			else
				l.treeNodesChanged(event);
		}
	}
}
