/*
 * Turns tree-view change notifications into Swing TreeModelEvents for the listeners of a
 * GraphTreeModel. Change types 10 and 11 open and close a nesting level; while the depth is above
 * zero, events are queued as PendingTreeEvent with a kind byte (0 removed, 1 inserted, 2 changed)
 * instead of being fired. When the outermost level closes, the model's prepareUpdate runs, then a
 * lone queued event is replayed, while several are collapsed into one structure-changed event at
 * their common ancestor graph, or at the root when there are more than 500 or no ancestor is
 * found. completeUpdate ends each batch, and moved or regrouped nodes are reported as a removal
 * followed by an insertion.
 */
package app.tree.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * One buffer serves one model, and nestingDepth and pendingEvents are shared by every change type,
 * so a begin (10) without a matching end (11) keeps all later events queued.
 */
class TreeEventBuffer implements TreeChangeHandler
{
	private GraphTreeModel model;
	
	/** events buffered while changes are nested */
	private List pendingEvents;
	
	/**
	 * Number of begin markers (type 10) not yet closed by an end marker (type 11); zero means
	 * events are fired at once.
	 */
	private int nestingDepth;
	
	TreeEventBuffer(GraphTreeModel model)
	{
		this.model = model;
		pendingEvents = new ArrayList();
	}
	
	/**
	 * Receives events from the tree view and translates them into TreeModelEvents,
	 * which it fires to registered listeners, or buffers them while changes are nested.
	 */
	public void handleChange(TreeChangeEvent change)
	{
		switch(change.getChangeType())
		{
			case 1:
			{
				Object[] path;
				int[] childIdx;
				Object[] children;
				V.T.N node;

				node = (V.T.N) change.getTarget();
				path = model.view.getPath(node);

				childIdx = new int[1];
				children = new Object[1];
				// The index is computed before the node's entry is dropped from indexCache;
				// swapping these two steps would run the lookup without that entry.
				childIdx[0] = model.indexForRemove(node);
				children[0] = node;
				
				model.indexCache.remove(node);
				
				TreeModelEvent tme = new TreeModelEvent(this, path, childIdx, children);
				if (nestingDepth == 0)
					fireNodesRemoved(tme);
				else
					pendingEvents.add(new PendingTreeEvent(tme, (byte) 0));
			}
			break;

			case 0:
			{
				Object[] path;
				int[] childIdx;
				Object[] children;
				V.T.N node;

				node = (V.T.N) change.getTarget();
				path = model.view.getPath(node);

				childIdx = new int[1];
				children = new Object[1];
				// Insertion reports the node under its parent path at the position given by
				// indexForInsert.
				childIdx[0] = model.indexForInsert(node);
				children[0] = node;
				
				TreeModelEvent tme = new TreeModelEvent(this, path, childIdx, children);
				if (nestingDepth == 0)
					fireNodesInserted(tme);
				else
					pendingEvents.add(new PendingTreeEvent(tme, (byte) 1));
			}
			break;

			case 2:
			{
				Object[] path;
				int[] childIdx;
				Object[] children;
				V.T.N node;

				// With grouping off this is a plain nodes-changed event at the node's current
				// index; with grouping on, the missing break falls into case 4 and the node is
				// reported as removed and reinserted instead.
				if (!model.isGroupingEnabled())
				{
					node = (V.T.N) change.getTarget();
					path = model.view.getPath(node);

					childIdx = new int[1];
					children = new Object[1];
					childIdx[0] = model.indexOfNode(node);
					children[0] = node;
					
					TreeModelEvent tme = new TreeModelEvent(this, path, childIdx, children);
					
					if (nestingDepth == 0)
						fireNodesChanged(tme);
					else
						pendingEvents.add(new PendingTreeEvent(tme, (byte) 2));
					break;
				}
			}
			// intentional fall-through when grouping is enabled
			case 4:
			{
				V.T.N node;

				Object[] path;
				int[] childIdx;
				Object[] children;

				// A direct type 4 change does nothing when grouping is off.
				if (!model.isGroupingEnabled())
					break;

				node = (V.T.N) change.getTarget();
				path = model.view.getPath(node);

				// first remove the node...
				model.updateNode(node);
				childIdx = new int[1];
				
				children = new Object[1];
				childIdx[0] = model.indexForRemove(node);
				children[0] = node;
				
				TreeModelEvent tme = new TreeModelEvent(this, path, childIdx, children);
				
				if (nestingDepth == 0)
					fireNodesRemoved(tme);
				else
					pendingEvents.add(new PendingTreeEvent(tme, (byte) 0));
				
				// ...then insert it again
				childIdx = new int[1];
				
				children = new Object[1];
				childIdx[0] = model.indexForInsert(node);
				children[0] = node;
				
				tme = new TreeModelEvent(this, path, childIdx, children);
				
				// completeUpdate follows only an immediate insert; in nested mode it runs once
				// when the outermost level closes.
				if (nestingDepth == 0)
				{
					fireNodesInserted(tme);
					model.completeUpdate();
				}
				else
				{
					pendingEvents.add(new PendingTreeEvent(tme, (byte) 1));
				}
			}
			break;

			case 10:
				nestingDepth++;
			break;

			case 11:
			{
				// With two nested begins the depth goes 0 to 1 to 2; the first end leaves it at 1
				// and stops here, and only the second end reaches 0 and flushes the queue.
				nestingDepth--;
				
				if (nestingDepth != 0)
					break;

				model.prepareUpdate();
				
				if (pendingEvents.size() > 1)
				{
					// use a structure changed event if there are too many nodes
					if (pendingEvents.size() > 500)
					{
						fireStructureChanged(new TreeModelEvent(this, new Object[] { model.getRoot() }));
						pendingEvents.clear();
						model.completeUpdate();
						break;
					}

					// For events whose parent paths end in nodes of graphs A and B, largestGraph
					// becomes getCommonAncestor(A, B); a path ending in anything other than a node
					// forces the root graph.
					V.T.I largestGraph = null;
					// find the common ancestor
					for (int idx = 0, pendingEventsSize = pendingEvents.size(); idx < pendingEventsSize; idx++)
					{
						PendingTreeEvent pte = (PendingTreeEvent) pendingEvents.get(idx);
						Object last = pte.event.getTreePath().getLastPathComponent();
						if (!(last instanceof V.T.N))
						{
							largestGraph = model.view.getRootGraph();
							break;
						}
						
						V.T.I current = ((V.T.N) last).d_5();
						if (largestGraph == null)
							largestGraph = current;
						else if (current != null)
							largestGraph = model.view.getCommonAncestor(largestGraph, current);
					}

					// largestGraph stays null only when every path ended in a node whose d_5()
					// returned null.
					if (largestGraph != null)
					{
						TreePath tp = new TreePath(model.view.getPath(largestGraph));
						
						fireStructureChanged(new TreeModelEvent(this, tp));
						pendingEvents.clear();
						model.completeUpdate();
						break;
					}
					else
					{
						// revert to a structure changed event
						fireStructureChanged(new TreeModelEvent(this, new Object[] { model.getRoot() }));
						pendingEvents.clear();
						model.completeUpdate();
						break;						
					}
				}

				// Zero or one queued event reaches this loop and is replayed through its own fire
				// method.
				for (int idx = 0, pendingEventsSize = pendingEvents.size(); idx < pendingEventsSize; idx++)
				{
					PendingTreeEvent pte = (PendingTreeEvent) pendingEvents.get(idx);
					pte.fire(model.listeners);
				}
				pendingEvents.clear();
				model.completeUpdate();
			}
			break;

			case 3:
			case 8:
			{
				V.T.N node;
				V.T.w moved;
				Object[] path;
				int[] childIdx;
				Object[] children;
				
				// The target is a list of moved nodes: every node is first reported removed under
				// the subject's path, then every node is reported inserted under the path of
				// moved.d_13().
				moved = (V.T.w) change.getTarget();
				// Removals use the subject's path; the insert pass switches to the path of
				// moved.d_13().
				path = model.view.buildPath(change.getSubject(), true);
				node = null;
				V.T.d_2 nodes = moved.d_12();
				boolean first = true;
				
				// first remove all nodes, then insert them again
				while(true)
				{
					// When the first pass runs out, the cursor is fetched again from moved.d_12()
					// for the insert pass.
					if (first)
					{
						if (!nodes.d_5())
						{
							first = false;
							path = model.view.getPath(moved.d_13());
							nodes = moved.d_12();
						}
						else
						{
							node = nodes.d_8();
							// Each node is updated before its removal index is taken, as in case
							// 4.
							model.updateNode(node);
							childIdx = new int[1];
							childIdx[0] = model.indexForRemove(node);
							children = new Object[1];
							children[0] = node;
							
							TreeModelEvent tme = new TreeModelEvent(this, path, childIdx, children);
							
							if (nestingDepth == 0)
								fireNodesRemoved(tme);
							else
								pendingEvents.add(new PendingTreeEvent(tme, (byte) 0));
							nodes.I();
						}
					}
					else if (nodes.d_5())
					{
						node = nodes.d_8();
						childIdx = new int[1];
						childIdx[0] = model.indexForInsert(node);
						children = new Object[1];
						children[0] = node;
						
						TreeModelEvent tme = new TreeModelEvent(this, path, childIdx, children);
						
						if (nestingDepth == 0)
						{
							fireNodesInserted(tme);
							// Outside nesting, completeUpdate runs after every single insertion.
							model.completeUpdate();
						}
						else
							pendingEvents.add(new PendingTreeEvent(tme, (byte) 1));

						// A moved node with an inner graph also has every node of that graph
						// announced as inserted, recursively.
						if (model.view.hasInnerGraph(node))
							fireChildrenChanged(node);
						nodes.I();
					}
					else
					{
						break;
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Fires insertion events for all nodes of the inner graph of a node,
	 * recursively for nodes that have an inner graph themselves.
	 */
	private void fireChildrenChanged(V.T.N node)
	{
		V.T.I inner;
		
		// Children are reported under the inner graph's path at the positions given by
		// indexOfNode, one event per node.
		inner = model.view.getInnerGraph(node);
		
		Object[] path = model.view.getPath(inner);

		int[] childIdx = new int[1];
		Object[] children = new Object[1];
		
		V.T.d_2 nodes = inner.d_20();
		
		while(nodes.d_5())
		{
			V.T.N node2 = nodes.d_8();
			childIdx[0] = model.indexOfNode(node2);
			children[0] = node2;
			
			TreeModelEvent tme = new TreeModelEvent(this, path, childIdx, children);
			
			if (nestingDepth == 0)
				fireNodesInserted(tme);
			else
				pendingEvents.add(new PendingTreeEvent(tme, (byte) 1));

			if (model.view.hasInnerGraph(node2))
				fireChildrenChanged(node2);

			nodes.I();
		}
	}

	private void fireNodesInserted(TreeModelEvent e)
	{
		// A null or empty listener list means nothing is fired; the same guard opens each fire
		// method.
		if (model.listeners == null || model.listeners.isEmpty())
		{
			return;
		}
		
		// Copying the listeners into an array first lets a listener add or remove listeners during
		// its callback without disturbing this loop.
		TreeModelListener[] listeners = new TreeModelListener[model.listeners.size()];
		model.listeners.toArray(listeners);

		int index;
		for (index = 0; index < listeners.length; index++)
		{
			listeners[index].treeNodesInserted(e);
		}
	}

	private void fireNodesChanged(TreeModelEvent e)
	{
		if (model.listeners == null || model.listeners.isEmpty())
		{
			return;
		}
		
		TreeModelListener[] listeners = new TreeModelListener[model.listeners.size()];
		model.listeners.toArray(listeners);

		int index;
		for (index = 0; index < listeners.length; index++)
		{
			listeners[index].treeNodesChanged(e);
		}
	}

	private void fireStructureChanged(TreeModelEvent e)
	{
		if (model.listeners == null || model.listeners.isEmpty())
		{
			return;
		}
		
		TreeModelListener[] listeners = new TreeModelListener[model.listeners.size()];
		model.listeners.toArray(listeners);

		int index;
		for (index = 0; index < listeners.length; index++)
		{
			listeners[index].treeStructureChanged(e);
		}
	}

	private void fireNodesRemoved(TreeModelEvent e)
	{
		if (model.listeners == null || model.listeners.isEmpty())
		{
			return;
		}
		
		TreeModelListener[] listeners = new TreeModelListener[model.listeners.size()];
		model.listeners.toArray(listeners);

		int index;
		for (index = 0; index < listeners.length; index++)
		{
			listeners[index].treeNodesRemoved(e);
		}
	}	
}
