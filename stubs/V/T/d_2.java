// Stand-in for the graph library's node cursor.
package V.T;

public interface d_2
{
	boolean d_5();

	N d_8();

	void I();
}
