// Stand-in for the graph library's point.
package V.V;

public class r
{
	/** the origin */
	public static final r V = new r(0, 0);

	private final double x;
	private final double y;

	/** Stand-in only. */
	public r(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}
