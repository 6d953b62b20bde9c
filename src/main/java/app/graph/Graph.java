package app.graph;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A directed graph of plain nodes and edges, with attributes that hold one value per node or edge.
 */
public class Graph {
  private final NodeList nodes = new NodeList();
  private final EdgeList edges = new EdgeList();
  /**
   * Insertion order here fixes the order of getAttributeKeys; inner maps key on nodes and edges,
   * which hash by identity.
   */
  private final Map<Object, Map<Object, Object>> attributes = new LinkedHashMap<>();

  public Node createNode() {
    // An empty anonymous class, so each node is distinct and all its data lives in attributes.
    Node node = new Node() {
    };
    nodes.add(node);
    return node;
  }

  public Edge createEdge(final Node source, final Node target) {
    Edge edge = new Edge() {
      public Node getSource() {
        return source;
      }

      public Node getTarget() {
        return target;
      }
    };
    edges.add(edge);
    return edge;
  }

  public int nodeCount() {
    return nodes.size();
  }

  public int edgeCount() {
    return edges.size();
  }

  public NodeIterator getNodeIterator() {
    return nodes.iterator();
  }

  public EdgeIterator getEdgeIterator() {
    return edges.iterator();
  }

  /**
   * Registers an attribute key; a key already registered keeps its values.
   */
  public void addAttribute(Object key) {
    // putIfAbsent keeps the existing map, so registering twice loses no values.
    attributes.putIfAbsent(key, new HashMap<>());
  }

  public Object[] getAttributeKeys() {
    return attributes.keySet().toArray();
  }

  /**
   * Returns the value of a node or edge under the key, or <code>null</code>.
   */
  public Object getValue(Object key, Object element) {
    Map<Object, Object> values = attributes.get(key);
    // An unregistered key, an element without a value and a stored null all give null.
    return values == null ? null : values.get(element);
  }

  public void setValue(Object key, Object element, Object value) {
    // Registers the key on first use, so no prior addAttribute call is needed.
    addAttribute(key);
    attributes.get(key).put(element, value);
  }
}
