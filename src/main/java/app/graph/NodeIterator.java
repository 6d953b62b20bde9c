package app.graph;

/**
 * A cursor over nodes: <code>next()</code> returns the current node without moving on.
 */
public interface NodeIterator {
  boolean hasNext();

  void advance();

  /**
   * Repeated calls return the same node until advance(); call only while hasNext() is true.
   */
  Node next();
}
