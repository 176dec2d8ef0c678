package graph.paths;

import graph.core.Arc;
import graph.core.Graph;
import graph.core.Node;
import graph.util.NodeQueue;

/** Marks the nodes reachable from a start node over unflagged arcs. */
public class ReachabilityMarker {
  private ReachabilityMarker() {
  }

  /**
   * Sets {@code reached[v.index()]} for {@code start} and every node reachable
   * from it over arcs whose {@code arcFlags} entry is false: out-arcs, and
   * in-arcs too when {@code directed} is false.
   */
  public static void mark(final Graph g, final Node start, final boolean directed,
      final boolean[] arcFlags, final boolean[] reached) {
    final NodeQueue q = new NodeQueue(g.nodeCount());
    reached[start.index()] = true;
    q.add(start);
    while (!q.isEmpty()) {
      final Node p = (Node) q.poll();
      for (Arc e = p.firstOut(); e != null; e = e.nextOut()) {
        if (!arcFlags[e.index()] && !reached[e.head().index()]) {
          reached[e.head().index()] = true;
          q.add(e.head());
        }
      }
      if (directed)
        continue;
      for (Arc e = p.firstIn(); e != null; e = e.nextIn()) {
        if (!arcFlags[e.index()] && !reached[e.tail().index()]) {
          reached[e.tail().index()] = true;
          q.add(e.tail());
        }
      }
    }
  }
}
