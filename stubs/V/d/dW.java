// Stand-in for the graph library's drawable graph: node labels, node and edge realizers, and
// listeners that hear of label text and realizer changes.
package V.d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class dW extends V.T.I
{
	private Map labels = new HashMap();
	private Map realizers = new HashMap();
	private Map edgeRealizers = new HashMap();
	private List listeners = new ArrayList();

	/** node realizer */
	public eA d_49(V.T.N n)
	{
		eA r = (eA) realizers.get(n);
		if (r == null)
			realizers.put(n, r = new eA());
		return r;
	}

	/** edge realizer */
	public gC d_50(V.T.E e)
	{
		gC r = (gC) edgeRealizers.get(e);
		if (r == null)
			edgeRealizers.put(e, r = new gC());
		return r;
	}

	/** label text, never null */
	public String d_53(V.T.N n)
	{
		M label = (M) labels.get(n);
		return label != null ? label.text : "";
	}

	/** backs up the edges' realizers for undo; the stand-in keeps no undo history */
	public void d(V.T.c edges)
	{
	}

	/** Stand-in only: a node with a label, announced to nobody. */
	public V.T.N createNode(String text)
	{
		V.T.N n = createNode();
		labels.put(n, new M(n, text));
		return n;
	}

	/** Stand-in only: fires "text" with the label as subject. */
	public void setLabelText(V.T.N n, String text)
	{
		M label = (M) labels.get(n);
		if (label == null)
			labels.put(n, label = new M(n, ""));
		String old = label.text;
		label.text = text;
		fire(new eV(this, label, "text", old, text));
	}

	/** Stand-in only: fires "realizer" with the node as subject. */
	public void setRealizer(V.T.N n, eA r)
	{
		fire(new eV(this, n, "realizer", realizers.put(n, r), r));
	}

	/** Stand-in only. */
	public void addListener(T7 listener)
	{
		listeners.add(listener);
	}

	private void fire(eV e)
	{
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
			((T7) all[i]).onGraph2DEvent(e);
	}

	public void removeNode(V.T.N n)
	{
		super.removeNode(n);
		realizers.remove(n);
		M label = (M) labels.remove(n);
		if (label != null)
			label.node = null;
	}

	public void y(V.T.E e)
	{
		super.y(e);
		edgeRealizers.remove(e);
	}

	public void moveNode(V.T.N n)
	{
		dW from = (dW) n.d_5();
		super.moveNode(n);
		take(from.labels, labels, n);
		take(from.realizers, realizers, n);
	}

	public void changeEdge(V.T.E e, V.T.N source, V.T.N target)
	{
		dW from = (dW) e.d_4();
		super.changeEdge(e, source, target);
		if (from != null)
			take(from.edgeRealizers, edgeRealizers, e);
	}

	private static void take(Map from, Map to, Object key)
	{
		Object value = from.remove(key);
		if (value != null)
			to.put(key, value);
	}
}
