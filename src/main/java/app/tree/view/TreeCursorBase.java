package app.tree.view;

/**
 * Base of the cursors that walk the tree graph of a tree view below a root node, which they
 * leave out. The creator primes a cursor with one advanceCursor().
 */
abstract class TreeCursorBase implements V.T.d_2
{
	V.T.E currentEdge;
	V.T.E nextEdge;
	V.T.E endEdge;
	V.T.N currentNode;
	boolean valid;

	TreeCursorBase(TreeView view, V.T.N root)
	{
		endEdge = root.y_3();
		nextEdge = endEdge;
		// Stays invalid until the creator's first advanceCursor(); until then d_8() returns null.
		valid = false;
	}

	abstract V.T.E successorEdge(V.T.E e);

	abstract void advanceCursor();

	public boolean d_5()
	{
		return valid;
	}

	public V.T.N d_8()
	{
		return currentNode;
	}

	public void I()
	{
		advanceCursor();
	}
}
