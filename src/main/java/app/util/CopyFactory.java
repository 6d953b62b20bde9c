package app.util;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node;

import java.util.Map;

/**
 * Creates the target graph and the copies of nodes and edges for a GraphCopier.
 */
public interface CopyFactory {
  Graph create();

  void beforeCopy(Graph source, Graph target);

  /**
   * @param edgeMap maps each original edge to its copy; may be <code>null</code>.
   */
  void afterCopy(Graph source, Graph target, Map nodeMap, Map edgeMap);

  /**
   * The returned node is where decorators store copied values.
   */
  Node copyNode(Graph target, Node original);

  Edge copyEdge(Graph target, Node newSource, Node newTarget, Edge original);
}
