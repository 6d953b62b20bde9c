// Stand-in for the graph library's drawable-graph event: a property change of a label or a node.
package V.d;

import java.beans.PropertyChangeEvent;

public class eV extends PropertyChangeEvent
{
	private Object subject;

	/** Stand-in only. */
	public eV(dW graph, Object subject, String name, Object oldValue, Object newValue)
	{
		super(graph, name, oldValue, newValue);
		this.subject = subject;
	}

	/** graph that fired the event */
	public dW d()
	{
		return (dW) getSource();
	}

	/** label or node that changed */
	public Object d_4()
	{
		return subject;
	}
}
