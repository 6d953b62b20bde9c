// Stand-in for the graph library's edge realizer: bends and the two port offsets.
package V.d;

import java.util.ArrayList;
import java.util.List;

import V.V.r;

public class gC
{
	private List bends = new ArrayList();
	private r sourcePort = r.V;
	private r targetPort = r.V;

	/** removes all bends */
	public void d()
	{
		bends.clear();
	}

	public void V(r port)
	{
		sourcePort = port;
	}

	public void d(r port)
	{
		targetPort = port;
	}

	/** Stand-in only. */
	public void addBend(double x, double y)
	{
		bends.add(new r(x, y));
	}

	/** Stand-in only. */
	public int bendCount()
	{
		return bends.size();
	}

	/** Stand-in only. */
	public r getSourcePort()
	{
		return sourcePort;
	}

	/** Stand-in only. */
	public r getTargetPort()
	{
		return targetPort;
	}
}
