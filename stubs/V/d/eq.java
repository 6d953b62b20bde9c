// Stand-in for the graph library's proxy realizer: several realizers, one of them active, and a
// selection flag.
package V.d;

public class eq extends eA
{
	private eA[] realizers;
	private eA active;
	private boolean selected;

	/** Stand-in only: the first realizer is active. */
	public eq(eA[] realizers)
	{
		this.realizers = realizers;
		active = realizers[0];
	}

	public eA d_31(int index)
	{
		return realizers[index];
	}

	/** makes a realizer active; the stand-in clears the selection flag on a switch */
	public void y(eA realizer)
	{
		active = realizer;
		selected = false;
	}

	public boolean I()
	{
		return selected;
	}

	public void y(boolean selected)
	{
		this.selected = selected;
	}

	/** Stand-in only. */
	public eA getActive()
	{
		return active;
	}
}
