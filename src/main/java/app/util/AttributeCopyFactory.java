/*
 * Wraps another copy factory: the wrapped factory makes each copy, then the copy gets the value
 * its original held under the key in the source graph.
 */
package app.util;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node;

/**
 * Copies the value stored under one attribute key from each original to its copy.
 */
class AttributeCopyFactory extends CopyFactoryDecorator {
  private final Object key;
  private Graph source;

  AttributeCopyFactory(CopyFactory delegate, Object key) {
    super(delegate);
    this.key = key;
  }

  public void beforeCopy(Graph source, Graph target) {
    // The source graph is kept for the copy calls that follow, so beforeCopy must run before any
    // copyNode or copyEdge.
    this.source = source;
    target.addAttribute(key);
    delegate.beforeCopy(source, target);
  }

  public Node copyNode(Graph target, Node original) {
    Node copy = delegate.copyNode(target, original);
    target.setValue(key, copy, source.getValue(key, original));
    return copy;
  }

  public Edge copyEdge(Graph target, Node newSource, Node newTarget, Edge original) {
    Edge copy = delegate.copyEdge(target, newSource, newTarget, original);
    target.setValue(key, copy, source.getValue(key, original));
    return copy;
  }
}
