package app.util;

import app.graph.Graph;
import app.graph.Node;

/**
 * Creates plain nodes instead of asking the wrapped factory for node copies.
 */
class ShallowNodeFactory extends CopyFactoryDecorator {
  ShallowNodeFactory(CopyFactory delegate) {
    super(delegate);
  }

  public Node copyNode(Graph target, Node original) {
    // The delegate's copyNode is skipped, and with it any values it would add.
    return target.createNode();
  }
}
