package app.graph;

/**
 * A cursor over edges: <code>next()</code> returns the current edge without moving on.
 */
public interface EdgeIterator {
  boolean hasNext();

  void advance();

  /**
   * Repeated calls return the same edge until advance(); call only while hasNext() is true.
   */
  Edge next();
}
