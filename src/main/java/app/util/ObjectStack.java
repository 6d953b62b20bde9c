package app.util;

/**
 * A simple stack for objects. The size of this stack is fix, it can't grow.
 */
public class ObjectStack
{
	/**
	 * Entries at indices above top stay referenced after pop or clear until overwritten.
	 */
	private Object[] elements;
	/**
	 * Index of the top element; -1 means empty, so size is top + 1.
	 */
	private int top;
	
	/**
	 * Creates a fix size object stack.
	 * @param capacity the maximum size of this stack.
	 */
	public ObjectStack(int capacity)
	{
		elements = new Object[capacity];
		top = -1;
	}

	/**
	 * Returns the top object on this stack without removing it.
	 * @return the top object on this stack.
	 * @exception ArrayIndexOutOfBoundsException if the stack is already empty.
	 */
	public Object peek()
	{
		return elements[top];
	}

	/**
	 * Returns the top object on this stack after removing it.
	 * @return the top object on this stack.
	 * @exception ArrayIndexOutOfBoundsException if the stack is already empty.
	 */
	public Object pop()
	{
		// Pop on an empty stack throws before top is decremented, leaving the stack usable.
		Object o = elements[top];
		top--;
		return o;
	}

	/**
	 * Puts the specified element on top of this stack.
	 * @param o the object to be put on top of this stack.
	 * @exception ArrayIndexOutOfBoundsException if the stack is already full.
	 */
	public void push(Object o)
	{
		// Push onto a full stack throws before top is incremented, leaving the stack usable.
		elements[top + 1] = o;
		top++;
	}

	/**
	 * Empties this stack.
	 */
	public void clear()
	{
		top = -1;
	}

	/**
	 * Returns the number of elements in this stack.
	 * @return the number of elements in this stack.
	 */
	public int size() {
		return top + 1;
	}

	/**
	 * Returns the maximum number of elements that can be put on this stack.
	 * @return the maximum number of elements that can be put on this stack.
	 */
	public int capacity()
	{
		return elements.length;
	}

	/**
	 * Returns <tt>true</tt> if this stack is empty.
	 * @return <tt>true</tt> if this stack is empty.
	 */
	public boolean isEmpty()
	{
		return (top < 0);
	}
}
