package graph.paths;

import graph.core.Arc;
import graph.core.ArcList;
import graph.core.CostFunction;
import graph.core.Graph;
import graph.core.Node;
import graph.core.SearchResult;
import graph.core.SearchTree;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Finds the cheapest paths from one node to another. A path may pass a node
 * more than once.
 */
public class SearchBuilder {
  /** A path from the start, as its last arc and the path before it. */
  private static class Prefix implements Comparable<Prefix> {
    final Prefix before;
    final Arc last;
    final Node end;
    final double cost;

    Prefix(final Prefix before, final Arc last, final Node end, final double cost) {
      this.before = before;
      this.last = last;
      this.end = end;
      this.cost = cost;
    }

    public int compareTo(final Prefix o) {
      return Double.compare(cost, o.cost);
    }
  }

  /**
   * Returns the {@code maxDegree} cheapest paths from {@code a} to {@code b}
   * along out-arcs, as a cursor, cheapest first; fewer when fewer exist. Arc
   * costs come from {@code c} and must be nonnegative.
   */
  public SearchTree build(final Graph g, final CostFunction c, final Node a, final Node b,
      final int maxDegree) {
    return new SearchTree(search(g, c, a, b, maxDegree));
  }

  /**
   * This method is like {@link #build} but gives all the paths at once.
   */
  public SearchResult buildAlt(final Graph g, final CostFunction w, final Node a,
      final Node b, final int maxDegree) {
    return new SearchResult(search(g, w, a, b, maxDegree));
  }

  private static List<ArcList> search(final Graph g, final CostFunction c, final Node a,
      final Node b, final int maxDegree) {
    final List<ArcList> paths = new ArrayList<ArcList>();
    // Prefixes are taken cheapest first, and each node ends at most maxDegree taken prefixes:
    // the k-th prefix taken at b is the k-th cheapest path, and every cheaper path only passes
    // nodes that end fewer than maxDegree cheaper prefixes.
    final int[] taken = new int[g.nodeCount()];
    final PriorityQueue<Prefix> queue = new PriorityQueue<Prefix>();
    queue.add(new Prefix(null, null, a, 0));
    while (!queue.isEmpty() && paths.size() < maxDegree) {
      final Prefix p = queue.poll();
      if (taken[p.end.index()]++ >= maxDegree)
        continue;
      if (p.end == b) {
        final ArcList path = new ArcList();
        for (Prefix q = p; q.last != null; q = q.before)
          path.addFirst(q.last);
        paths.add(path);
      }
      for (Arc e = p.end.firstOut(); e != null; e = e.nextOut())
        queue.add(new Prefix(p, e, e.head(), p.cost + c.cost(e)));
    }
    return paths;
  }
}
