/*
 * Serves as the base copy factory: each copy is a fresh plain node or edge made in the target
 * graph, and both copy hooks do nothing.
 */
package app.graph;

import app.util.CopyFactory;

import java.util.Map;

/**
 * Creates plain graphs, nodes and edges; attribute values are not copied.
 */
public class GraphFactory implements CopyFactory {
  public GraphFactory() {
  }

  public Graph create() {
    return new Graph();
  }

  public void beforeCopy(Graph source, Graph target) {
  }

  public void afterCopy(Graph source, Graph target, Map nodeMap, Map edgeMap) {
  }

  public Node copyNode(Graph target, Node original) {
    return target.createNode();
  }

  public Edge copyEdge(Graph target, Node newSource, Node newTarget, Edge original) {
    // createEdge keeps the ends as given, so callers pass the copied ends, not the original's.
    return target.createEdge(newSource, newTarget);
  }
}
