/*
 * A wrapped factory can itself be a decorator, so several can be chained around a base factory,
 * each adding its own step to the calls it overrides.
 */
package app.util;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node;

import java.util.Map;

/**
 * Forwards every call to the wrapped factory; decorators override what they change.
 */
abstract class CopyFactoryDecorator implements CopyFactory {
  /**
   * Protected so that subclass overrides can call the wrapped factory directly, as
   * AttributeCopyFactory does around its copies.
   */
  protected final CopyFactory delegate;

  CopyFactoryDecorator(CopyFactory delegate) {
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
    return delegate.copyEdge(target, newSource, newTarget, original);
  }
}
