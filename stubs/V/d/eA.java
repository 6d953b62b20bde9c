// Stand-in for the graph library's node realizer: only a position.
package V.d;

public class eA
{
	private double x;
	private double y;

	/** kind of realizer */
	public Object d_11()
	{
		return getClass();
	}

	public double d_9()
	{
		return x;
	}

	public double y()
	{
		return y;
	}

	public void y(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}
