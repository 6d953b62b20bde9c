package app.tree.view;

import java.util.EventObject;

/**
 * A change of a tree view. Types: 0 node inserted, 1 node removed, 2 node changed, 3 nodes moved,
 * 4 group or folder state changed, 6 node event, 8 nodes regrouped, 10 and 11 begin and end of a
 * nested change.
 */
public class TreeChangeEvent extends EventObject
{
	private byte type;
	private Object subject;
	private Object target;

	public TreeChangeEvent(Object source, byte type, Object subject, Object target)
	{
		super(source);
		this.type = type;
		this.subject = subject;
		this.target = target;
	}

	/**
	 * moveNodes sends 8 instead of 3 when no node changed graph.
	 */
	public byte getChangeType()
	{
		return type;
	}

	/**
	 * @return the graph of the node, or the former parent of moved nodes
	 */
	public Object getSubject()
	{
		return subject;
	}

	/**
	 * @return the node, or the list of moved nodes
	 */
	public Object getTarget()
	{
		// Null for the begin and end of a nested change, whose subject is the root graph.
		return target;
	}
}
