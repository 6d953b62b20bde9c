package app.tree.view;

import V.d.dW;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages a nested graph hierarchy: the nodes of a root graph, group nodes whose members sit in
 * the same graph, and folder nodes with an inner graph. The hierarchy is kept as a tree graph
 * whose edges run from child to parent, in child order. An edge with an end hidden in a folder
 * is shown at the folder node.
 */
public class TreeView
{
	/**
	 * Every registered graph, the root and each folder's inner graph, maps to its view, so
	 * forGraph works at any level; detachInnerGraph takes an inner graph out.
	 */
	private static Map views = new HashMap();

	private dW root;
	private V.T.I tree = new V.T.I();
	/**
	 * top stands for the root graph as a parent; nodeMap has no entry for it.
	 */
	private V.T.N top = tree.createNode();
	/** tree node to node; the top maps to null */
	private Map nodeMap = new HashMap();
	/** node to tree node */
	private Map treeNodes = new HashMap();
	private Set groups = new HashSet();
	/** folder node to inner graph */
	private Map innerGraphs = new HashMap();
	/** inner graph to folder node */
	private Map owners = new HashMap();
	private Map cursors = new HashMap();
	/** edge shown at a folder node to its real ends */
	private Map edgeEnds = new HashMap();
	private List handlers = new ArrayList();
	private NodeChangeForwarder forwarder = new NodeChangeForwarder();
	private EdgeUpdateListener edgeUpdater = new EdgeStyleUpdater();

	/**
	 * Creates a tree view of a root graph; the nodes it holds become top-level nodes.
	 */
	public TreeView(dW root)
	{
		this.root = root;
		register(root, null);
		// The existing nodes become top-level children without any change event.
		for (V.T.d_2 nodes = root.d_20(); nodes.d_5(); nodes.I())
			attach(nodes.d_8(), root);
	}

	public static TreeView forGraph(V.T.I graph)
	{
		return (TreeView) views.get(graph);
	}

	static ParentCursor getParentCursor(TreeView view, V.T.I graph)
	{
		return (ParentCursor) view.cursors.get(graph);
	}

	static EdgeEnds getEdgeEnds(TreeView view, V.T.E e)
	{
		return (EdgeEnds) view.edgeEnds.get(e);
	}

	static Map getNodeMap(TreeView view)
	{
		return view.nodeMap;
	}

	public void addChangeHandler(TreeChangeHandler handler)
	{
		handlers.add(handler);
	}

	public void removeChangeHandler(TreeChangeHandler handler)
	{
		handlers.remove(handler);
	}

	public void fireChange(TreeChangeEvent change)
	{
		Object[] all = handlers.toArray();
		for (int i = 0; i < all.length; i++)
			((TreeChangeHandler) all[i]).handleChange(change);
	}

	/**
	 * Creates a node below a parent: a graph, a group node or a folder node.
	 */
	public V.T.N createNode(Object parent, String label)
	{
		// Kind 0 is a plain node, 1 a group node, 2 a folder node.
		return createNode(parent, label, 0);
	}

	public V.T.N createGroupNode(Object parent, String label)
	{
		return createNode(parent, label, 1);
	}

	/**
	 * Creates a folder node with an empty inner graph.
	 */
	public V.T.N createFolderNode(Object parent, String label)
	{
		return createNode(parent, label, 2);
	}

	private V.T.N createNode(Object parent, String label, int kind)
	{
		// A group parent yields the group's own graph, so members share it; a folder parent yields
		// its inner graph.
		dW graph = (dW) graphOf(parent);
		V.T.N node = graph.createNode(label);
		attach(node, parent);
		if (kind == 1)
			groups.add(node);
		if (kind == 2)
		{
			dW inner = new dW();
			innerGraphs.put(node, inner);
			owners.put(inner, node);
			register(inner, node);
		}
		// Fired last, so handlers see the node attached and of its final kind.
		fireChange(new TreeChangeEvent(this, (byte) 0, graph, node));
		return node;
	}

	/**
	 * Removes a node in one nested change, with the members of a group and the contents of a
	 * folder, children first.
	 */
	public void removeNode(V.T.N node)
	{
		// Types 10 and 11 bracket the removal so handlers can treat the whole subtree as one
		// change.
		fireChange(new TreeChangeEvent(this, (byte) 10, root, null));
		remove(node);
		// The iterator's remove drops the entries of edges whose d_4() is now null.
		for (Iterator it = edgeEnds.keySet().iterator(); it.hasNext(); )
			if (((V.T.E) it.next()).d_4() == null)
				it.remove();
		fireChange(new TreeChangeEvent(this, (byte) 11, root, null));
	}

	private void remove(V.T.N node)
	{
		// Collected first, since removing during the walk would change the tree being walked;
		// children go before their parent.
		List below = new ArrayList();
		for (V.T.d_2 nodes = visibleNodes(node); nodes.d_5(); nodes.I())
			below.add(nodes.d_8());
		for (int i = 0; i < below.size(); i++)
			remove((V.T.N) below.get(i));

		V.T.I graph = node.d_5();
		// Fired before teardown, so handlers can still call parentOf and getPath for the node.
		fireChange(new TreeChangeEvent(this, (byte) 1, graph, node));
		getParentCursor(this, graph).removeSubtree(node);
		V.T.N treeNode = (V.T.N) treeNodes.remove(node);
		nodeMap.remove(treeNode);
		tree.removeNode(treeNode);
		groups.remove(node);
		graph.removeNode(node);
	}

	/**
	 * Moves nodes of one parent, with their group members, below another parent; edges whose
	 * ends go into or out of a folder are shown at other nodes.
	 */
	public void moveNodes(V.T.w nodes, Object parent)
	{
		// The event's subject is the parent of d_13() alone, so all nodes should share that
		// parent.
		Object oldParent = parentOf(nodes.d_13());
		V.T.I graph = graphOf(parent);
		List moved = new ArrayList();
		for (V.T.d_2 it = nodes.d_12(); it.d_5(); it.I())
		{
			V.T.N node = it.d_8();
			attach(node, parent);
			// Nodes already in the target graph only change tree parent; if none leaves its graph,
			// the event is 8, else 3.
			if (node.d_5() != graph)
			{
				// a group's members move with it; a folder's inner nodes stay in its inner graph
				if (!hasInnerGraph(node))
					for (V.T.d_2 below = visibleNodes(node); below.d_5(); below.I())
						moved.add(below.d_8());
				moved.add(node);
			}
		}
		// Starts from the edges shown at folder nodes; the set drops edges met twice, such as one
		// between two moved nodes.
		Set edges = new LinkedHashSet(edgeEnds.keySet());
		for (int i = 0; i < moved.size(); i++)
		{
			V.T.N node = (V.T.N) moved.get(i);
			graph.moveNode(node);
			for (V.T.c it = node.y_4(); it.d_5(); it.I())
				edges.add(it.d_4());
		}
		// Placing runs after every node has moved, so each edge sees both ends in their final
		// graphs.
		for (Iterator it = edges.iterator(); it.hasNext(); )
			place((V.T.E) it.next());
		fireChange(new TreeChangeEvent(this, (byte) (moved.isEmpty() ? 8 : 3), oldParent, nodes));
	}

	/**
	 * Puts an edge into the nearest graph that shows both its real ends, at the nodes that
	 * show them there.
	 */
	private void place(V.T.E e)
	{
		EdgeEnds ends = (EdgeEnds) edgeEnds.get(e);
		// Recorded ends are the real ones; an edge without a record sits at its real ends.
		V.T.N source = ends != null ? ends.getSource() : e.V_4();
		V.T.N target = ends != null ? ends.getTarget() : e.d_6();
		// Example: source in folder F's inner graph, target in the root: the root is the common
		// graph and the edge runs from F.
		V.T.I graph = getCommonAncestor(source.d_5(), target.d_5());
		V.T.N shownSource = shownIn(source, graph);
		V.T.N shownTarget = shownIn(target, graph);
		V.T.N formerSource = e.V_4();
		V.T.N formerTarget = e.d_6();
		// Nothing changes, so the listener is not told.
		if (shownSource == formerSource && shownTarget == formerTarget && e.d_4() == graph)
			return;

		// Back at its real ends, the edge needs no record.
		if (shownSource == source && shownTarget == target)
			edgeEnds.remove(e);
		else
			edgeEnds.put(e, new EdgeEnds(source, target));
		graph.changeEdge(e, shownSource, shownTarget);
		// wasHidden tells whether the edge had recorded ends before this call.
		edgeUpdater.applyStyleUpdate(e, ends != null, formerSource, formerTarget);
	}

	private V.T.N shownIn(V.T.N node, V.T.I graph)
	{
		// graph must be an ancestor of the node's graph, which getCommonAncestor ensures in place.
		while (node.d_5() != graph)
			node = getOwnerNode(node.d_5());
		return node;
	}

	/**
	 * Cursor over the group members and folders below a node (the root graph for null),
	 * children first, not below folders.
	 */
	V.T.d_2 visibleNodes(V.T.N node)
	{
		VisibleNodeCursor cursor = new VisibleNodeCursor(this,
			node == null ? top : (V.T.N) treeNodes.get(node));
		// Primed once, as TreeCursorBase requires.
		cursor.advanceCursor();
		return cursor;
	}

	/**
	 * @return the graph whose nodes are the children of a parent
	 */
	private V.T.I graphOf(Object parent)
	{
		if (parent instanceof V.T.I)
			return (V.T.I) parent;
		return hasInnerGraph((V.T.N) parent)
			? getInnerGraph((V.T.N) parent) : ((V.T.N) parent).d_5();
	}

	/**
	 * @return the tree node of a parent: a node, or a graph's owner or the top
	 */
	private V.T.N treeNodeOf(Object parent)
	{
		if (parent instanceof V.T.I)
		{
			V.T.N owner = getOwnerNode((V.T.I) parent);
			// The root graph maps to top, an inner graph to its folder's tree node.
			return owner == null ? top : (V.T.N) treeNodes.get(owner);
		}
		return (V.T.N) treeNodes.get(parent);
	}

	private void attach(V.T.N node, Object parent)
	{
		// A known node keeps its tree node and its nodeMap entry.
		V.T.N treeNode = (V.T.N) treeNodes.get(node);
		if (treeNode == null)
		{
			treeNode = tree.createNode();
			treeNodes.put(node, treeNode);
			nodeMap.put(treeNode, node);
		}
		else
		{
			tree.y(treeNode.y_3());
		}
		tree.createEdge(treeNode, treeNodeOf(parent));
	}

	private void register(dW graph, V.T.N owner)
	{
		// Each graph gets its own ParentCursor and the shared forwarder.
		views.put(graph, this);
		cursors.put(graph, new ParentCursor(this, graph, owner));
		graph.addListener(forwarder);
	}

	/**
	 * @return the children of the root graph, a group node or a folder node, in order
	 */
	List children(Object parent)
	{
		List children = new ArrayList();
		V.T.N treeNode = treeNodeOf(parent);
		// An unknown parent has no tree node and gives an empty list.
		for (V.T.E e = treeNode != null ? treeNode.Y_3() : null; e != null; e = e.Y())
			children.add(nodeMap.get(e.V_4()));
		return children;
	}

	/**
	 * @return the root graph, a group node or a folder node
	 */
	Object parentOf(V.T.N node)
	{
		V.T.N parent = ((V.T.N) treeNodes.get(node)).y_3().d_6();
		// top maps back to the root graph, not to null.
		return parent == top ? root : nodeMap.get(parent);
	}

	/**
	 * @return the path from the root graph to the parent of a node
	 */
	public Object[] getPath(V.T.N node)
	{
		LinkedList path = new LinkedList();
		// Example: node n in group g at top level gives [root, g].
		for (Object parent = parentOf(node); parent != root; parent = parentOf((V.T.N) parent))
			path.addFirst(parent);
		path.addFirst(root);
		return path.toArray();
	}

	/**
	 * @return the path from the root graph to the owner of a graph
	 */
	public Object[] getPath(V.T.I graph)
	{
		V.T.N owner = getOwnerNode(graph);
		// The root's path is [root]; an inner graph's path ends with its folder.
		return owner == null ? new Object[] { root } : buildPath(owner, true);
	}

	/**
	 * @return the path of a graph, or of a node and, if asked, the node
	 */
	public Object[] buildPath(Object subject, boolean includeSubject)
	{
		if (subject instanceof V.T.I)
			return getPath((V.T.I) subject);
		Object[] path = getPath((V.T.N) subject);
		if (!includeSubject)
			return path;
		// Example: [root, g] for node n becomes [root, g, n].
		path = Arrays.copyOf(path, path.length + 1);
		path[path.length - 1] = subject;
		return path;
	}

	public V.T.I getCommonAncestor(V.T.I graph1, V.T.I graph2)
	{
		// The first graph on graph2's chain that is also above graph1 is the nearest common one.
		Set above = new HashSet();
		for (V.T.I g = graph1; g != null; g = getParentGraph(g))
			above.add(g);
		for (V.T.I g = graph2; g != null; g = getParentGraph(g))
			if (above.contains(g))
				return g;
		// Graphs with no shared chain fall back to the root.
		return root;
	}

	public V.T.I getRootGraph()
	{
		return root;
	}

	/**
	 * @return the graph of the owner of a graph, null for the root
	 */
	public V.T.I getParentGraph(V.T.I graph)
	{
		V.T.N owner = getOwnerNode(graph);
		return owner == null ? null : owner.d_5();
	}

	public V.T.N getOwnerNode(V.T.I graph)
	{
		return (V.T.N) owners.get(graph);
	}

	public boolean isHidden(V.T.E e)
	{
		return edgeEnds.containsKey(e);
	}

	public boolean isLeafNode(V.T.N node)
	{
		return !groups.contains(node) && !innerGraphs.containsKey(node);
	}

	public boolean isGroupNode(V.T.N node)
	{
		return groups.contains(node);
	}

	public boolean hasInnerGraph(V.T.N node)
	{
		return innerGraphs.containsKey(node);
	}

	public V.T.I getInnerGraph(V.T.N node)
	{
		return (V.T.I) innerGraphs.get(node);
	}

	public void detachInnerGraph(V.T.N node)
	{
		// Afterwards the node counts as a leaf unless it is a group, and forGraph no longer finds
		// the inner graph.
		Object inner = innerGraphs.remove(node);
		owners.remove(inner);
		views.remove(inner);
		cursors.remove(inner);
	}
}
