package app.util;

import app.graph.Edge;
import app.graph.EdgeIterator;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.GraphFactory;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a copy of a specified Graph object. Instead of the <code>Graph</code>
 * implementations normal <code>Node</code> and <code>Edge</code> 
 * implementations subinterfaces of <code>Node</code> and <code>Edge</code> can 
 * be copied by passing suitable <code>CopyFactory</code> implementations to 
 * <code>GraphCopier</code>. Additional helper utilities enable to create
 * <em>shallow</em> copies or copies that only differ in specified attribute
 * values.
 */
public class GraphCopier {
  private CopyFactory copyFactory;
  
  private boolean copyAttributes;
  private boolean shallowNodes;
  private boolean shallowEdges;
  
  /**
   * Creates a copier that uses a <code>GraphFactory</code> to create the
   * target <code>Graph</code> instances.
   */
  public GraphCopier() {
    // Default factory builds plain Graph, Node and Edge copies.
    copyFactory = new GraphFactory();
  }
  
  /**
   * Indicates whether or not this instance creates shallow copies of 
   * <code>Node</code> objects.
   * @return <code>true</code> if this instance creates shallow copies of 
   * <code>Node</code> objects; <code>false</code> otherwise.
   * @see #setShallowNodes(boolean)
   */
  public boolean getShallowNodes() {
    return shallowNodes;
  }
  
  /**
   * Specifies that this instance should create shallow copies of 
   * <code>Node</code> objects.
   * @param shallowNodes <code>true</code> to specify to only create shallow 
   * copies; <code>false</code> otherwise.
   * @see #getShallowNodes()
   */
  public void setShallowNodes(boolean shallowNodes) {
    this.shallowNodes = shallowNodes;
  }
  
  /**
   * Indicates whether or not this instance creates shallow copies of 
   * <code>Edge</code> objects.
   * @return <code>true</code> if this instance creates shallow copies of 
   * <code>Edge</code> objects; <code>false</code> otherwise.
   * @see #setShallowEdges(boolean)
   */
  public boolean getShallowEdges() {
    return shallowEdges;
  }
  
  /**
   * Specifies that this instance should create shallow copies of 
   * <code>Edge</code> objects.
   * @param shallowEdges <code>true</code> to specify to only create shallow 
   * copies; <code>false</code> otherwise.
   * @see #getShallowEdges()
   */
  public void setShallowEdges(boolean shallowEdges) {
    this.shallowEdges = shallowEdges;
  }
  
  /**
   * Indicates whether or not this instance copies attribute values from the
   * specified original to its copy.
   * @return <code>true</code> if this instance copies attribute values; 
   * <code>false</code> otherwise.
   * @see #setCopyAttributes(boolean)
   */
  public boolean isCopyAttributes() {
    return copyAttributes;
  }
  
  /**
   * Specifies whether or not attribute values should be copied.
   * @param copyAttributes <code>true</code> to specify to copy attribute 
   * values; <code>false</code> otherwise.
   * @see #isCopyAttributes()
   */
  public void setCopyAttributes(boolean copyAttributes) {
    this.copyAttributes = copyAttributes;
  }
  
  /**
   * Creates a copier that uses a <code>CopyFactory</code> to customize the
   * copy process.
   * @param copyFactory A <code>CopyFactory</code> implementation.
   * @throws NullPointerException If copyFactory is null.
   */
  public GraphCopier(CopyFactory copyFactory) {
    if(copyFactory == null) {
      throw new NullPointerException("copyFactory");
    }
    this.copyFactory = copyFactory;
  }
    
  /**
   * Copies all nodes into the specified target.
   * @param source A Graph where a copy will be created from.
   * @param target A Graph that will be used as the target of the copy process.
   * @throws NullPointerException If one or both graphs are null.
   * @return The <code>NodeList</code> of the created nodes.
   */
  public NodeList copyInto(Graph source, Graph target) {
    return copyInto(source, createNodeIterator(source), target);
  }
  
  /**
   * Creates a full copy of the specified <code>Graph</code>.
   * @param source The source <code>Graph</code>.
   * @return A <code>Graph</code> representing a copy of the source graph.
   * @throws NullPointerException If the specified parameter is null.
   * @see #copy(Graph, NodeIterator)
   */
  public Graph copy(Graph source) {
    return copy(source, createNodeIterator(source));
  }

  /**
   * Creates a copy of the specified <code>Graph</code>, containing only the
   * given nodes and the edges that were already present at the source.
   * @param source       The source <code>Graph</code>.
   * @param nodesToCopy  The subset of nodes of the source that are to be 
   * copied.
   * @return A <code>Graph</code> representing a copy of the source graph.
   * @throws NullPointerException If either <code>source</code> or 
   * <code>nodesToCopy</code> is <code>null</code>.
   * @see #copy(Graph)
   */
  public Graph copy(Graph source, NodeIterator nodesToCopy) {
    // The factory is decorated per call so flag changes take effect on the next copy, and the
    // target is created by the decorated factory.
    CopyFactory usedCopyFactory = decorateFactory(copyFactory, source);
    Graph target = newTarget(usedCopyFactory, source);
    copyGraph(usedCopyFactory, source, nodesToCopy, null, target);
    return target;
  }
  
  /**
   * Creates a new instance to be used as the target for the copy process.
   * @param copyFactory The <code>CopyFactory</code> that is to be used to
   * create the instance.
   * @param source The source graph of the copy process.
   * @return The used target graph instance.
   */
  protected Graph newTarget(CopyFactory copyFactory, Graph source) {
    return copyFactory.create();
  }
  
  /**
   * Gets the current used <code>CopyFactory</code>.
   * @return The current used <code>CopyFactory</code>.
   * @see #setCopyFactory(CopyFactory)
   */
  public CopyFactory getCopyFactory() {
    return copyFactory;
  }

  /**
   * Sets the <code>CopyFactory</code> to be used for the copy process.
   * @param copyFactory The <code>CopyFactory</code> to be used for the copy 
   * process.
   * @throws NullPointerException If the specified <code>CopyFactory</code> is 
   * null.
   * @see #getCopyFactory()
   */
  public void setCopyFactory(CopyFactory copyFactory) {
    if(copyFactory == null) {
      throw new NullPointerException();
    }
    this.copyFactory = copyFactory;
  }
  
  /**
   * Wraps the factory in order: shallow nodes, then shallow edges, then one AttributeCopyFactory
   * per attribute key of the source, so the attribute wrappers are outermost. With three keys and
   * both shallow flags set, five wrappers stack on the base factory.
   */
  private CopyFactory decorateFactory(CopyFactory copyFactory, 
      Graph source)  {
    if(shallowNodes) {
      copyFactory = new ShallowNodeFactory(copyFactory);
    }
    if(shallowEdges) {
      copyFactory = new ShallowEdgeFactory(copyFactory);
    }
    if(copyAttributes) {
      // Keys are read from the source graph at call time, so attributes added to the source after
      // this call are not covered by this copy.
      Object[] attributes = source.getAttributeKeys();
      for(int i = 0; i < attributes.length; ++i) {
        copyFactory = new AttributeCopyFactory(copyFactory, attributes[i]);
      }
    }
    return copyFactory;
  }

  /**
   * Copies all specified nodes into the target.
   * @param source A Graph where a copy will be created from.
   * @param nodesToCopy The identifiers for the nodes that will be copied from
   * source to target.
   * @param target A Graph that will be used as the target of the copy process.
   * @throws NullPointerException If one or more parameters are null.
   * @return The <code>NodeList</code> of the created nodes.
   */
  public NodeList copyInto(
    Graph source, NodeIterator nodesToCopy, Graph target)
  {
    return copyGraph(decorateFactory(copyFactory, source), 
        source, nodesToCopy, null, target);
  }

  /**
   * Copies all specified edges into the target.
   * @param source A Graph where a copy will be created from.
   * @param edgesToCopy The identifiers for the edges that will be copied from
   * source to target.
   * @param target A Graph that will be used as the target of the copy process.
   * @throws NullPointerException If one or more parameters are null.
   * @return The <code>NodeList</code> of the created nodes.
   */
  public NodeList copyInto(
    Graph source, NodeIterator nodesToCopy, 
    EdgeIterator edgesToCopy, Graph target)
  {
    return copyGraph(decorateFactory(copyFactory, source), source, 
        nodesToCopy, edgesToCopy, target);
  }

  /**
   * Nodes are always copied before edges because each edge copy needs the mapped target-side ends
   * from nodeMap. beforeCopy runs before any node is created and afterCopy after the last edge.
   */
  private NodeList copyGraph(CopyFactory factory, Graph source, 
    NodeIterator nodesToCopy, EdgeIterator edgesToCopy, Graph target)
  {
    beforeCopy(factory, source, target);
    NodeList result = new NodeList();
    Map nodeMap = createNodeMap();
    Map edgeMap = createEdgeMap();
    // Copying a graph into itself would add nodes while they are being iterated, so the requested
    // nodes are first snapshot into a separate list and the copy loop walks that snapshot instead.
    if(source == target) {
      NodeList nodesCopy = new NodeList(nodesToCopy);
      nodesToCopy = nodesCopy.iterator();
    }
    for(; nodesToCopy.hasNext(); nodesToCopy.advance()) {
      Node node = nodesToCopy.next();
      Node newNode = copyNode(factory, target, node);
      // Every copied source node is recorded so the edge loop can find its copy; a node appearing
      // twice in nodesToCopy is copied twice and only the last copy is mapped.
      nodeMap.put(node, newNode);
      result.add(newNode);
    }
    EdgeIterator edgeIterator = (edgesToCopy != null) ? edgesToCopy : 
        createEdgeIterator(source);
    // Same reason for edges: new edges created in the source would otherwise show up in the live
    // edge iterator, so the edges are snapshot before any copy is made.
    if(source == target) {
      EdgeList edges = new EdgeList(edgeIterator);
      edgeIterator = edges.iterator();
    }
    for(; edgeIterator.hasNext(); edgeIterator.advance()) {
      Edge edge = edgeIterator.next();
      Node source_node = edge.getSource();
      Node target_node = edge.getTarget();
      source_node = (Node)nodeMap.get(source_node);
      target_node = (Node)nodeMap.get(target_node);
      // An edge is copied only when both of its ends were copied; edges touching a node outside
      // nodesToCopy are dropped, which is how a subset copy keeps only the edges between the
      // chosen nodes.
      if(source_node != null && target_node != null) {
        Edge newEdge = copyEdge(factory, target, source_node, target_node, edge);
        // createEdgeMap may be overridden to return null to skip recording edge mappings;
        // afterCopy then receives null.
        if(edgeMap != null) { 
          edgeMap.put(edge, newEdge); 
        }
      }
    }
    afterCopy(factory, source, target, nodeMap, edgeMap);
    return result;
  }
  
  /**
   * Called before the copy process will be carried out. This implementation 
   * notifies the specified CopyFactory that the copy process will commence.
   * @param copyFactory The CopyFactory that will be used during the copy 
   * process.
   * @param source The source Graph.
   * @param target The target Graph.
   * @see #afterCopy(CopyFactory, Graph, Graph, Map, Map)
   * @see CopyFactory#beforeCopy(Graph, Graph)
   */
  protected void beforeCopy(CopyFactory copyFactory, Graph source, Graph target) {
    copyFactory.beforeCopy(source, target);
  }
  
  /**
   * Called after the copy process was carried out. This implementation 
   * notifies the specified CopyFactory that the copy process finished.
   * @param copyFactory The CopyFactory that was used during the copy 
   * process.
   * @param source The source Graph.
   * @param target The target Graph.
   * @param nodeMap The Map that contains the mappings between the original Nodes
   * and their copies.
   * @param edgeMap The Map that contains the mappings between the original Edges
   * and their copies.
   * @see #beforeCopy(CopyFactory, Graph, Graph)
   * @see CopyFactory#afterCopy(Graph, Graph, Map, Map)
   */
  protected void afterCopy(CopyFactory copyFactory, Graph source, Graph target,
      Map nodeMap, Map edgeMap) 
  {
    copyFactory.afterCopy(source, target, nodeMap, edgeMap);
  }

  /**
   * Creates a HashMap
   */
  protected Map createEdgeMap() {
    return new HashMap();
  }
  
  /**
   * Copies an edge to the target graph. This implementation delegates this 
   * operation to the specified CopyFactory.
   * @param copyFactory The CopyFactory that will be used to carry out the copy
   * process.
   * @param target The target Graph.
   * @param sourceNode The source node of the new Edge.
   * @param targetNode The target node of the new Edge.
   * @param edge The original Edge that is to be copied.
   * @return The new Edge for the target Graph.
   */
  protected Edge copyEdge(CopyFactory copyFactory, Graph target, 
    Node sourceNode, Node targetNode, Edge edge) 
  {
    return copyFactory.copyEdge(target, sourceNode, targetNode, edge);
  }

  /**
   * Creates an EdgeIterator to iterate over the graph's edges.
   */
  protected EdgeIterator createEdgeIterator(Graph source) {
    return source.getEdgeIterator();
  }
  
  /**
   * Copies a node to the target graph. This implementation delegates this 
   * operation to the specified CopyFactory.
   * @param copyFactory The CopyFactory that will be used to carry out the copy
   * process.
   * @param target The target Graph.
   * @param node The original Node that is to be copied.
   * @return The new Node for the target Graph.
   */
  protected Node copyNode(CopyFactory copyFactory, Graph target, Node node) {
    return copyFactory.copyNode(target, node);
  }
  
  /**
   * Creates a HashMap
   */
  protected Map createNodeMap() {
    return new HashMap();
  }
    
  /**
   * Creates a NodeIterator to iterate over the graph's nodes.
   */
  protected NodeIterator createNodeIterator(Graph source) {
    return source.getNodeIterator();
  }
}
