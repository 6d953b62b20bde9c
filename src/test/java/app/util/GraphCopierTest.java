/*
 * Checks GraphCopier on a three-node chain a→b→c built by chain(): whole copies, copies of a
 * chosen node subset, copies into an existing graph or into the source itself, and the options for
 * shallow node and edge copies and for attributes. CountingFactory counts the copies it makes and
 * records the before and after hooks, so tests can see which copies went through the factory.
 */
package app.util;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.GraphFactory;
import app.graph.Node;
import app.graph.NodeList;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class GraphCopierTest {
  private Graph graph;
  private Node a, b, c;

  /**
   * Resets graph, a, b and c, so each test starts from a fresh chain.
   */
  private Graph chain() {
    graph = new Graph();
    a = graph.createNode();
    b = graph.createNode();
    c = graph.createNode();
    graph.createEdge(a, b);
    graph.createEdge(b, c);
    return graph;
  }

  /** A factory that counts its own node and edge copies, to tell shallow copies apart. */
  static class CountingFactory extends GraphFactory {
    int nodes, edges;
    List<String> calls = new ArrayList<>();

    public Node copyNode(Graph target, Node original) { nodes++; return super.copyNode(target, original); }
    public Edge copyEdge(Graph target, Node s, Node t, Edge original) { edges++; return super.copyEdge(target, s, t, original); }
    public void beforeCopy(Graph source, Graph target) { calls.add("before"); }
    /**
     * Records the edge map as text, so a null map shows as "after null".
     */
    public void afterCopy(Graph source, Graph target, Map nodeMap, Map edgeMap) { calls.add("after " + edgeMap); }
  }

  @Test
  void copiesWholeGraph() {
    Graph copy = new GraphCopier().copy(chain());
    assertNotSame(graph, copy);
    assertEquals(3, copy.nodeCount());
    assertEquals(2, copy.edgeCount());
  }

  @Test
  void copiesSubsetWithEdgesBetweenChosenNodes() {
    NodeList subset = new NodeList();
    // a is rebound to a new, edgeless node, so of the chain's edges only b→c has both ends chosen.
    subset.add(a = chain().createNode());
    subset.add(b);
    subset.add(c);
    Graph copy = new GraphCopier().copy(graph, subset.iterator());
    assertEquals(3, copy.nodeCount());
    assertEquals(1, copy.edgeCount());
  }

  @Test
  void copiesIntoTargetAndIntoItself() {
    Graph target = new Graph();
    target.createNode();
    NodeList result = new GraphCopier().copyInto(chain(), target);
    assertEquals(3, result.size());
    assertEquals(4, target.nodeCount());
    new GraphCopier().copyInto(graph, graph);
    assertEquals(6, graph.nodeCount());
    // Copying a graph into itself doubles it: 3 nodes and 2 edges become 6 and 4.
    assertEquals(4, graph.edgeCount());
  }

  @Test
  void shallowCopiesBypassTheFactory() {
    CountingFactory factory = new CountingFactory();
    GraphCopier copier = new GraphCopier(factory);
    copier.setShallowNodes(true);
    assertEquals(3, copier.copy(chain()).nodeCount());
    assertEquals(0, factory.nodes);
    // Shallow nodes skip copyNode, but edges still go through copyEdge.
    assertEquals(2, factory.edges);
    copier.setShallowEdges(true);
    assertEquals(2, copier.copy(graph).edgeCount());
    assertEquals(2, factory.edges);
    // Two copies, each with a before and an after call, give 4 records; index 2 is the second
    // copy's before.
    assertEquals(4, factory.calls.size());
    assertEquals("before", factory.calls.get(2));
  }

  @Test
  void copiesAttributeValuesOnlyWhenAsked() {
    chain().setValue("label", a, "A");
    Edge e = (Edge) new app.graph.EdgeList(graph.getEdgeIterator()).iterator().next();
    graph.setValue("weight", e, 5);
    GraphCopier copier = new GraphCopier();
    Graph plain = copier.copy(graph);
    // Without setCopyAttributes the copy has no attribute keys at all.
    assertEquals(0, plain.getAttributeKeys().length);
    copier.setCopyAttributes(true);
    Graph copy = copier.copy(graph);
    assertEquals("A", copy.getValue("label", copy.getNodeIterator().next()));
    assertEquals(5, copy.getValue("weight", copy.getEdgeIterator().next()));
  }

  @Test
  void duplicateNodesAndNullEdgeMap() {
    CountingFactory factory = new CountingFactory();
    GraphCopier copier = new GraphCopier(factory) {
      protected Map createEdgeMap() { return null; }
    };
    NodeList twice = new NodeList();
    twice.add(chain().getNodeIterator().next());
    twice.add(a);
    // The same node listed twice yields two result entries.
    assertEquals(2, copier.copyInto(graph, twice.iterator(), new Graph()).size());
    assertEquals("after null", factory.calls.get(1));
  }
}
