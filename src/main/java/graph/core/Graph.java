package graph.core;

import java.util.ArrayList;

/**
 * A directed graph whose nodes and arcs keep dense indices. Removing an arc
 * or node moves the one added last into its index, so removing what was added
 * last leaves every other index as it was.
 */
public class Graph {
  private final ArrayList<Node> nodes = new ArrayList<Node>();
  private final ArrayList<Arc> arcs = new ArrayList<Arc>();

  /** Returns the number of nodes. */
  public int nodeCount() {
    return nodes.size();
  }

  /** Returns the number of arcs. */
  public int arcCount() {
    return arcs.size();
  }

  /** Returns a cursor over the nodes in index order. */
  public NodeIterator nodes() {
    return new NodeIterator(nodes);
  }

  /** Returns a cursor over the arcs in index order. */
  public ArcIterator arcs() {
    return new ArcIterator(arcs);
  }

  /** Adds a node with the next free index. */
  public Node addNode() {
    final Node v = new Node(nodes.size());
    nodes.add(v);
    return v;
  }

  /** Adds an arc from {@code tail} to {@code head} with the next free index. */
  public Arc addArc(final Node tail, final Node head) {
    final Arc a = new Arc(arcs.size(), tail, head);
    arcs.add(a);
    a.nextOut = tail.firstOut;
    if (tail.firstOut != null)
      tail.firstOut.prevOut = a;
    tail.firstOut = a;
    a.nextIn = head.firstIn;
    if (head.firstIn != null)
      head.firstIn.prevIn = a;
    head.firstIn = a;
    return a;
  }

  /** Removes an arc; the arc added last takes its index. */
  public void removeArc(final Arc a) {
    if (a.prevOut == null)
      a.tail.firstOut = a.nextOut;
    else
      a.prevOut.nextOut = a.nextOut;
    if (a.nextOut != null)
      a.nextOut.prevOut = a.prevOut;
    if (a.prevIn == null)
      a.head.firstIn = a.nextIn;
    else
      a.prevIn.nextIn = a.nextIn;
    if (a.nextIn != null)
      a.nextIn.prevIn = a.prevIn;
    final Arc last = arcs.remove(arcs.size() - 1);
    if (last != a) {
      last.index = a.index;
      arcs.set(a.index, last);
    }
  }

  /** Removes a node with its arcs; the node added last takes its index. */
  public void removeNode(final Node v) {
    while (v.firstOut != null)
      removeArc(v.firstOut);
    while (v.firstIn != null)
      removeArc(v.firstIn);
    final Node last = nodes.remove(nodes.size() - 1);
    if (last != v) {
      last.index = v.index;
      nodes.set(v.index, last);
    }
  }

  /**
   * Returns the first arc of the graph, or null when it has none. Searches use
   * it as a non-null placeholder.
   */
  public Arc dummyArc() {
    return arcs.isEmpty() ? null : arcs.get(0);
  }
}
