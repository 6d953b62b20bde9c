package app.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of nodes in insertion order.
 */
public class NodeList {
  private final List<Node> nodes = new ArrayList<>();

  public NodeList() {
  }

  /**
   * Creates a snapshot of the nodes the iterator has left.
   */
  public NodeList(NodeIterator it) {
    // Consumes the iterator, which is left past its last node.
    for(; it.hasNext(); it.advance()) {
      nodes.add(it.next());
    }
  }

  public void add(Node node) {
    nodes.add(node);
  }

  public int size() {
    return nodes.size();
  }

  public NodeIterator iterator() {
    return new NodeIterator() {
      // hasNext reads the live size, so nodes added after creation are still walked.
      private int index;

      public boolean hasNext() {
        return index < nodes.size();
      }

      public void advance() {
        index++;
      }

      public Node next() {
        // Past the end this throws IndexOutOfBoundsException.
        return nodes.get(index);
      }
    };
  }
}
