package app.tree.view;

import V.d.dW;

import java.util.Comparator;

/**
 * Sorts the nodes of a tree view, placing leaf nodes after
 * the other nodes and ordering by label otherwise.
 */
class GroupFirstComparator implements Comparator
{
	TreeView view;
	
	GroupFirstComparator(TreeView view)
	{
		this.view = view;
	}
	
	/**
	 * Compares two nodes, placing leaf nodes last.
	 * 
	 * @param node1 first node to compare
	 * @param node2 second node to compare
	 */
	public int compare(Object node1, Object node2)
	{
		boolean leaf1, leaf2;
		String label1, label2;
		
		leaf1 = view.isLeafNode(
			(V.T.N) node1);
		leaf2 = view.isLeafNode(
			(V.T.N) node2);

		// Non-leaf nodes sort before leaf nodes.
		if (leaf1 && !leaf2)
			return 1;
		if (!leaf1 && leaf2)
			return -1;
			
		label1 = ((dW) ((V.T.N)
			node1).d_5()).d_53(
			(V.T.N) node1);
		
		label2 = ((dW) ((V.T.N)
			node2).d_5()).d_53(
			(V.T.N) node2);
		
		// Nodes of the same kind are ordered by String.compareTo on their labels. This is
		// case-sensitive, and labels must not be null.
		if (leaf1 == leaf2)
			return label1.compareTo(label2);
		return 0;
	}
}
