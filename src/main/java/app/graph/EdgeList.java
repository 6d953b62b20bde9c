package app.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of edges in insertion order.
 */
public class EdgeList {
  private final List<Edge> edges = new ArrayList<>();

  public EdgeList() {
  }

  /**
   * Creates a snapshot of the edges the iterator has left.
   */
  public EdgeList(EdgeIterator it) {
    // Consumes the iterator, which is left past its last edge.
    for(; it.hasNext(); it.advance()) {
      edges.add(it.next());
    }
  }

  public void add(Edge edge) {
    edges.add(edge);
  }

  public int size() {
    return edges.size();
  }

  public EdgeIterator iterator() {
    return new EdgeIterator() {
      // hasNext reads the live size, so edges added after creation are still walked.
      private int index;

      public boolean hasNext() {
        return index < edges.size();
      }

      public void advance() {
        index++;
      }

      public Edge next() {
        // Past the end this throws IndexOutOfBoundsException.
        return edges.get(index);
      }
    };
  }
}
