package app.util;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node;

/**
 * Creates plain edges instead of asking the wrapped factory for edge copies.
 */
class ShallowEdgeFactory extends CopyFactoryDecorator {
  ShallowEdgeFactory(CopyFactory delegate) {
    super(delegate);
  }

  public Edge copyEdge(Graph target, Node newSource, Node newTarget, Edge original) {
    // The delegate's copyEdge is skipped, and with it any values it would add.
    return target.createEdge(newSource, newTarget);
  }
}
