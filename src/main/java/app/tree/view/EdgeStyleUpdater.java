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
	public void applyStyleUpdate(V.T.E e, boolean valid,
			V.T.N oldTarget, V.T.N newTarget)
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
		boolean sc = (oldTarget != e.V_4());
		boolean tc = (newTarget != e.d_6());
		
		dW tg = (dW) graph;
		er = tg.d_50(e);

		tg.d(new V.T.S(e).d_12());
		
		// need orientation changes if we're not hiding
		// the edge
		if (!hidden && valid && oldTarget != newTarget)
			er.d();

		if (sc)
			er.V(V.V.r.V);
		if (tc)
			er.d(V.V.r.V);
	}
}
