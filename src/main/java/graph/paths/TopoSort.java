package graph.paths;

import graph.core.Arc;
import graph.core.Graph;
import graph.core.Node;
import graph.core.NodeIterator;
import graph.util.NodeQueue;

/** Topological order of a directed graph. */
public class TopoSort {
  private TopoSort() {
  }

  /**
   * Writes each node's position in a topological order to
   * {@code index[v.index()]}.
   *
   * @return false, with {@code index} left partly written, if {@code g} has a
   *         directed cycle (a self-loop included).
   */
  public static boolean order(final Graph g, final int[] index) {
    final int n = g.nodeCount();
    // Counts the arcs into each node from nodes not yet placed; a node is placed once it has none.
    final int[] inDegree = new int[n];
    final NodeQueue q = new NodeQueue(n);
    for (NodeIterator v = g.nodes(); v.hasNext(); v.advance()) {
      for (Arc e = v.peek().firstIn(); e != null; e = e.nextIn())
        inDegree[v.peek().index()]++;
      if (inDegree[v.peek().index()] == 0)
        q.add(v.peek());
    }
    int placed = 0;
    while (!q.isEmpty()) {
      final Node p = (Node) q.poll();
      index[p.index()] = placed++;
      for (Arc e = p.firstOut(); e != null; e = e.nextOut()) {
        if (--inDegree[e.head().index()] == 0)
          q.add(e.head());
      }
    }
    return placed == n;
  }
}
