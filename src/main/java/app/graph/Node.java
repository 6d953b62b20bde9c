package app.graph;

/**
 * A node of a Graph. Nodes compare by identity.
 */
public interface Node {
}
