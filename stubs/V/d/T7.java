// Stand-in for the graph library's drawable-graph listener.
package V.d;

public interface T7
{
	void onGraph2DEvent(eV e);
}
