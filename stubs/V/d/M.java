// Stand-in for the graph library's node label: its text and the node it belongs to.
package V.d;

public class M
{
	V.T.N node;
	String text;

	M(V.T.N node, String text)
	{
		this.node = node;
		this.text = text;
	}

	/** owner node, null once the node is removed */
	public V.T.N d_21()
	{
		return node;
	}
}
