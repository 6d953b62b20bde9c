package app.graph;

/**
 * A directed edge of a Graph. Edges compare by identity.
 */
public interface Edge {
  /**
   * The ends given to Graph.createEdge; they stay fixed for that edge's life.
   */
  Node getSource();

  Node getTarget();
}
