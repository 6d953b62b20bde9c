package app.util;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node;

import java.util.Map;

/**
 * Creates plain edges instead of asking the wrapped factory for edge copies.
 */
class ShallowEdgeFactory implements CopyFactory {
  private final CopyFactory delegate;

  ShallowEdgeFactory(CopyFactory delegate) {
    this.delegate = delegate;
  }

  public Graph create() {
    return delegate.create();
  }

  public void beforeCopy(Graph source, Graph target) {
    delegate.beforeCopy(source, target);
  }

  public void afterCopy(Graph source, Graph target, Map nodeMap, Map edgeMap) {
    delegate.afterCopy(source, target, nodeMap, edgeMap);
  }

  public Node copyNode(Graph target, Node original) {
    return delegate.copyNode(target, original);
  }

  public Edge copyEdge(Graph target, Node newSource, Node newTarget, Edge original) {
    return target.createEdge(newSource, newTarget);
  }
}
