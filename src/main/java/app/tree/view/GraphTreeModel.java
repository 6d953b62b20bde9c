package app.tree.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Presents the hierarchy of a tree view as a <code>TreeModel</code>: the root graph, its
 * nodes, group members below their group and inner graph nodes below their folder. The
 * children are answered as the listeners last saw them, so that the indices of an event are
 * the ones the listeners know.
 */
public class GraphTreeModel implements TreeModel
{
	TreeView view;
	List listeners = new ArrayList();
	/** node to the parent whose seen children hold it */
	Map indexCache = new HashMap();
	/** parent to its children as the listeners last saw them */
	private Map seenChildren = new HashMap();
	private Comparator sorter;

	/**
	 * @param grouping whether children are sorted group-first, then by label
	 */
	public GraphTreeModel(TreeView view, boolean grouping)
	{
		this.view = view;
		// Without grouping, children keep the view's order.
		if (grouping)
			sorter = new GroupFirstComparator(view);
		view.addChangeHandler(new TreeEventBuffer(this));
	}

	/**
	 * Shows the plus and minus icons as the collapsed and expanded icons of a tree.
	 */
	public static void installIcons(JTree tree)
	{
		BasicTreeUI ui = (BasicTreeUI) tree.getUI();
		ui.setCollapsedIcon(new PlusIcon());
		ui.setExpandedIcon(new MinusIcon());
	}

	boolean isGroupingEnabled()
	{
		return sorter != null;
	}

	public Object getRoot()
	{
		return view.getRootGraph();
	}

	public Object getChild(Object parent, int index)
	{
		return seen(parent).get(index);
	}

	public int getChildCount(Object parent)
	{
		return seen(parent).size();
	}

	public boolean isLeaf(Object node)
	{
		// Graphs are never leaves; a node is one unless it is a group or a folder.
		return node instanceof V.T.N && view.isLeafNode((V.T.N) node);
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		// A null parent gives -1.
		return parent == null ? -1 : seen(parent).indexOf(child);
	}

	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	public void addTreeModelListener(TreeModelListener l)
	{
		listeners.add(l);
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		listeners.remove(l);
	}

	private List seen(Object parent)
	{
		List children = (List) seenChildren.get(parent);
		// The first call snapshots the children and notes each child's parent; later calls return
		// that list unchanged until prepareUpdate, even if the view changed.
		if (children == null)
		{
			children = children(parent);
			seenChildren.put(parent, children);
			for (Iterator it = children.iterator(); it.hasNext(); )
				indexCache.put(it.next(), parent);
		}
		return children;
	}

	private List children(Object parent)
	{
		// view.children builds a new list, so sorting it in place leaves the view alone.
		List children = view.children(parent);
		if (sorter != null)
			Collections.sort(children, sorter);
		return children;
	}

	/**
	 * @return the index of a node among the current children of its parent
	 */
	int indexOfNode(V.T.N node)
	{
		// The current order, not the one the listeners saw.
		return children(view.parentOf(node)).indexOf(node);
	}

	/**
	 * @return the index the listeners last saw for a node, which leaves their children; the
	 * current index if they never saw them
	 */
	int indexForRemove(V.T.N node)
	{
		// indexCache gives the parent the node was seen under, even after it moved. Taking it out
		// keeps later indices right: with [a, b, c] seen, removing b gives 1, then c gives 1.
		List seen = (List) seenChildren.get(indexCache.get(node));
		if (seen == null)
			return indexOfNode(node);
		int index = seen.indexOf(node);
		seen.remove(node);
		return index;
	}

	/**
	 * @return the index of a node among the children the listeners saw, which it joins
	 */
	int indexForInsert(V.T.N node)
	{
		Object parent = view.parentOf(node);
		// If this is the parent's first snapshot, it is taken now, so a node already in the view
		// is found and nothing is added.
		List seen = seen(parent);
		int index = seen.indexOf(node);
		if (index < 0)
		{
			// after the seen children that come before it now
			index = 0;
			// Example: seen [a, c], current [a, b, c]: b gets index 1 and seen becomes [a, b, c].
			for (Iterator it = children(parent).iterator(); it.hasNext(); )
			{
				Object child = it.next();
				if (child == node)
					break;
				if (seen.contains(child))
					index++;
			}
			seen.add(index, node);
			indexCache.put(node, parent);
		}
		return index;
	}

	/**
	 * Nodes are held by identity, so a node whose label or parent changed keeps the index the
	 * listeners saw until indexForRemove takes it out.
	 */
	void updateNode(V.T.N node)
	{
	}

	/**
	 * After a flush the listeners know the current children.
	 */
	void prepareUpdate()
	{
		// Dead parents go first so they are not snapshotted again; the keys are copied before
		// clear() empties the key set.
		completeUpdate();
		Object[] parents = seenChildren.keySet().toArray();
		seenChildren.clear();
		indexCache.clear();
		for (int i = 0; i < parents.length; i++)
			seen(parents[i]);
	}

	/**
	 * Drops the children of parents that left their graphs.
	 */
	void completeUpdate()
	{
		for (Iterator it = seenChildren.keySet().iterator(); it.hasNext(); )
		{
			Object parent = it.next();
			// The iterator's remove avoids a ConcurrentModificationException; only node parents
			// can be dropped, graph keys stay.
			if (parent instanceof V.T.N && ((V.T.N) parent).d_5() == null)
				it.remove();
		}
	}
}
