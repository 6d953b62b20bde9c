// Stand-in for the graph library's edge cursor.
package V.T;

public interface c
{
	boolean d_5();

	Object d_4();

	void I();
}
