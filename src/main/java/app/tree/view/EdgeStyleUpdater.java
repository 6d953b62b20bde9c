package app.tree.view;

import V.d.dW;
import V.d.gC;

/**
 * Updates edge realizers as tree edges change orientation.
 */
public class EdgeStyleUpdater implements EdgeUpdateListener
{
	/**
	 * @see
	 * EdgeUpdateListener#applyStyleUpdate(V.T.E,
	 * boolean, V.T.N, V.T.N)
	 */
	public void applyStyleUpdate(V.T.E e, boolean wasHidden,
			V.T.N formerSource, V.T.N formerTarget)
	{
		gC er;
		
		V.T.I graph = e.d_4();
		
		// Only edges in a dW graph are styled.
		if (graph == null)
			return;
		
		if (!(graph instanceof dW))
			return;
		
		TreeView stv = TreeView.forGraph(graph);
		boolean hidden = stv.isHidden(e);
		
		// Each end whose passed node differs from the edge's current end is reset below.
		boolean sc = (formerSource != e.V_4());
		boolean tc = (formerTarget != e.d_6());
		
		dW tg = (dW) graph;
		er = tg.d_50(e);

		tg.d(new V.T.S(e).d_12());
		
		// need orientation changes if we're not hiding
		// the edge
		if (!hidden && wasHidden && formerSource != formerTarget)
			er.d();

		if (sc)
			er.V(V.V.r.V);
		if (tc)
			er.d(V.V.r.V);
	}
}
