/*
 * Checks the shortest-path entry points against values worked out by hand on small graphs. Each
 * test calls build, which replaces the shared fields g and v, so every test starts from a fresh
 * graph. Many entry points come in two forms: one takes plain arrays, the other takes
 * NodeMapFactory and ArrayCostFunctions adapters over arrays, and the tests check that both forms
 * give the same numbers. One test compares the bidirectional search with Dijkstra on random
 * graphs.
 */
package graph.paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import graph.core.Arc;
import graph.core.ArcList;
import graph.core.Graph;
import graph.core.Node;
import graph.core.SearchResult;
import graph.core.SearchTree;
import graph.util.ArrayCostFunctions;
import graph.util.NodeMapFactory;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import org.junit.Test;

public class ShortestPathsTest {
  private static final double INF = Double.POSITIVE_INFINITY;
  private Graph g;
  private Node[] v;

  /** Builds a graph of n nodes with arcs ends[0]->ends[1], ends[2]->ends[3], ... */
  private Arc[] build(final int n, final int... ends) {
    g = new Graph();
    v = new Node[n];
    for (int i = 0; i < n; i++)
      v[i] = g.addNode();
    // An odd trailing entry in ends is dropped by the halving, and arc i gets index i because arcs
    // are added in order, so a[i] lines up with entry i of a length array.
    final Arc[] a = new Arc[ends.length / 2];
    for (int i = 0; i < a.length; i++)
      a[i] = g.addArc(v[ends[2 * i]], v[ends[2 * i + 1]]);
    return a;
  }

  /**
   * Compares arcs or nodes while ignoring order and duplicates.
   */
  private static HashSet<Object> set(final Object... items) {
    return new HashSet<Object>(Arrays.asList(items));
  }

  @Test
  public void breadthFirst() {
    // Arcs 0->1, 1->2 and 3->0. Node 3 has no way in, so directed it stays at INF; undirected it
    // is one step away through a[2].
    final Arc[] a = build(4, 0, 1, 1, 2, 3, 0);
    final double[] d = new double[4];
    ShortestPaths.breadthFirstDistances(g, v[0], true, d);
    assertArrayEquals(new double[] {0, 1, 2, INF}, d, 0);
    final Arc[] pred = new Arc[4];
    ShortestPaths.breadthFirstTree(g, v[0], false, d, pred);
    assertArrayEquals(new double[] {0, 1, 2, 1}, d, 0);
    assertArrayEquals(new Arc[] {null, a[0], a[1], a[2]}, pred);
    final double[] d2 = new double[4];
    final Arc[] pred2 = new Arc[4];
    ShortestPaths.breadthFirstInto(g, v[3], true, NodeMapFactory.of(d2), NodeMapFactory.of(pred2));
    assertArrayEquals(new double[] {1, 2, 3, 0}, d2, 0);
    assertArrayEquals(new Arc[] {a[2], a[0], a[1], null}, pred2);
  }

  @Test
  public void dagWithNegativeLengthsAndCycle() {
    // With lengths 5, 2, -4 and 1, node 1 is cheaper through 2 (2 - 4 = -2) than directly (5), and
    // node 3 is -2 + 1 = -1.
    final Arc[] a = build(4, 0, 1, 0, 2, 2, 1, 1, 3);
    final double[] length = {5, 2, -4, 1};
    final double[] d = new double[4];
    assertTrue(ShortestPaths.dagDistances(g, v[0], length, d));
    assertArrayEquals(new double[] {0, -2, 2, -1}, d, 0);
    final Arc[] pred = new Arc[4];
    // From node 2, node 0 cannot be reached and so stays INF with a null pred; node 1 gets -4 and
    // node 3 gets -3.
    assertTrue(ShortestPaths.dagTree(g, v[2], length, d, pred));
    assertArrayEquals(new double[] {INF, -4, 0, -3}, d, 0);
    assertArrayEquals(new Arc[] {null, a[2], null, a[3]}, pred);
    final double[] d2 = new double[4];
    assertTrue(ShortestPaths.dagCost(g, v[0], ArrayCostFunctions.fromArray(length),
        NodeMapFactory.of(d2), NodeMapFactory.of(new Arc[4])));
    assertArrayEquals(new double[] {0, -2, 2, -1}, d2, 0);
    // The self-loop on 3 is a cycle, so the DAG method must refuse; the length array grows to five
    // entries to cover the new arc index 4.
    g.addArc(v[3], v[3]);
    assertFalse(ShortestPaths.dagDistances(g, v[0], new double[] {5, 2, -4, 1, 0}, d));
  }

  @Test
  public void dijkstra() {
    // Directed from 0, node 1 costs min(4, 1 + 1) = 2. Undirected from 3, node 0 costs min(1 + 4,
    // 2 + 1) = 3, which it reaches through a[1].
    final Arc[] a = build(4, 0, 1, 0, 2, 2, 1, 3, 1);
    final double[] length = {4, 1, 1, 1};
    final double[] d = new double[4];
    ShortestPaths.dijkstraDistances(g, v[0], true, length, d);
    assertArrayEquals(new double[] {0, 2, 1, INF}, d, 0);
    final Arc[] pred = new Arc[4];
    ShortestPaths.dijkstraTree(g, v[3], false, length, d, pred);
    assertArrayEquals(new double[] {3, 1, 2, 0}, d, 0);
    assertArrayEquals(new Arc[] {a[1], a[3], a[2], null}, pred);
    final double[] d2 = new double[4];
    ShortestPaths.dijkstraCost(g, v[0], true, ArrayCostFunctions.fromArray(length),
        NodeMapFactory.of(d2), NodeMapFactory.of(pred));
    assertArrayEquals(new double[] {0, 2, 1, INF}, d2, 0);
    // pred still holds the undirected tree from 3, so this check shows that dijkstraCost rewrote
    // entry 1 with the arc from node 2.
    assertSame(a[2], pred[1]);
  }

  @Test
  public void bidirectional() {
    // This is the dijkstra graph plus node 4, which has no arcs. The expected lists show that
    // paths are given from the target end back to the source.
    final Arc[] a = build(5, 0, 1, 0, 2, 2, 1, 3, 1);
    final double[] length = {4, 1, 1, 1};
    assertEquals(2, ShortestPaths.bidirectionalDistance(g, v[0], v[1], true, length, new Arc[5]), 0);
    assertEquals(Arrays.asList(a[2], a[1]),
        ShortestPaths.bidirectionalPath(g, v[0], v[1], true, length));
    assertEquals(Arrays.asList(a[3], a[2], a[1]), ShortestPaths.bidirectionalPathCost(g, v[0],
        v[3], false, ArrayCostFunctions.fromArray(length)));
    final Arc[] pred = new Arc[5];
    assertEquals(3, ShortestPaths.bidirectionalCostInto(g, v[3], v[0], false,
        ArrayCostFunctions.fromArray(length), NodeMapFactory.of(pred)), 0);
    assertSame(a[3], pred[1]);
    // Source equal to target, and a target that cannot be reached.
    assertEquals(0, ShortestPaths.bidirectionalDistance(g, v[2], v[2], true, length, new Arc[5]), 0);
    assertTrue(ShortestPaths.bidirectionalPath(g, v[2], v[2], false, length).isEmpty());
    assertEquals(INF, ShortestPaths.bidirectionalDistance(g, v[0], v[4], false, length, new Arc[5]), 0);
    assertTrue(ShortestPaths.bidirectionalPath(g, v[0], v[3], true, length).isEmpty());
  }

  @Test
  public void bidirectionalAgreesWithDijkstraOnRandomGraphs() {
    // A fixed seed keeps the run repeatable. Self-loops and parallel arcs can occur, and integer
    // lengths keep the sums exact, so a delta of 0 is enough.
    final Random random = new Random(7);
    for (int t = 0; t < 2000; t++) {
      final int n = 1 + random.nextInt(8);
      final int[] ends = new int[2 * random.nextInt(20)];
      for (int i = 0; i < ends.length; i++)
        ends[i] = random.nextInt(n);
      build(n, ends);
      final double[] length = new double[g.arcCount()];
      for (int i = 0; i < length.length; i++)
        length[i] = random.nextInt(10);
      final boolean directed = random.nextBoolean();
      final Node s = v[random.nextInt(n)];
      final Node target = v[random.nextInt(n)];
      final double[] d = new double[n];
      ShortestPaths.dijkstraDistances(g, s, directed, length, d);
      double sum = 0;
      for (Arc e : ShortestPaths.bidirectionalPath(g, s, target, directed, length))
        sum += length[e.index()];
      assertEquals(d[target.index()],
          ShortestPaths.bidirectionalDistance(g, s, target, directed, length, new Arc[n]), 0);
      // An unreachable target, or a target equal to the source, is expected to give an empty path
      // with sum 0.
      assertEquals(d[target.index()] == INF ? 0 : d[target.index()], sum, 0);
    }
  }

  @Test
  public void bellmanFord() {
    // Node 1 costs min(4, 5 - 3) = 2 and node 3 costs 4. The cycle 2->1->3->2 has length -3 + 2 +
    // 2 = 1, so it is not negative.
    final Arc[] a = build(5, 0, 1, 0, 2, 2, 1, 1, 3, 3, 2);
    final double[] length = {4, 5, -3, 2, 2};
    final double[] d = new double[5];
    final Arc[] pred = new Arc[5];
    assertTrue(ShortestPaths.bellmanFordTree(g, v[0], true, length, d, pred));
    assertArrayEquals(new double[] {0, 2, 5, 4, INF}, d, 0);
    assertArrayEquals(new Arc[] {null, a[2], a[1], a[3], null}, pred);
    final double[] d2 = new double[5];
    assertTrue(ShortestPaths.bellmanFordCost(g, v[0], true, ArrayCostFunctions.fromArray(length),
        NodeMapFactory.of(d2), NodeMapFactory.of(new Arc[5])));
    assertArrayEquals(d, d2, 0);
    // A negative cycle reachable from the source; one elsewhere does not count.
    final double[] negative = {4, 5, -3, 2, 0};
    assertFalse(ShortestPaths.bellmanFordDistances(g, v[0], true, negative, d));
    assertTrue(ShortestPaths.bellmanFordDistances(g, v[4], true, negative, d));
    // Undirected, a negative arc is a negative cycle.
    assertFalse(ShortestPaths.bellmanFordDistances(g, v[0], false, length, d));
  }

  @Test
  public void findShortestPathsChoosesAnAlgorithm() {
    // With lengths {1, -5, 0}, node 2 costs min(0, 1 - 5) = -4 through a[1].
    final Arc[] a = build(3, 0, 1, 1, 2, 0, 2);
    final double[] d = new double[3];
    final Arc[] pred = new Arc[3];
    // A DAG with a negative arc.
    assertTrue(ShortestPaths.findShortestPathsTree(g, v[0], true, new double[] {1, -5, 0}, d, pred));
    assertArrayEquals(new double[] {0, 1, -4}, d, 0);
    assertSame(a[1], pred[2]);
    // Undirected with nonnegative lengths, then with a negative arc.
    final double[] d2 = new double[3];
    assertTrue(ShortestPaths.findShortestPathsCost(g, v[2], false,
        ArrayCostFunctions.fromArray(new double[] {1, 5, 2}), NodeMapFactory.of(d2),
        NodeMapFactory.of(pred)));
    // Undirected from node 2, node 0 costs 2 through a[2], and node 1 costs min(5, 2 + 1) = 3.
    assertArrayEquals(new double[] {2, 3, 0}, d2, 0);
    assertFalse(ShortestPaths.findShortestPaths(g, v[0], false, new double[] {1, -5, 0}, d));
    // A directed cycle with a negative arc but no negative cycle.
    g.addArc(v[2], v[0]);
    // The new arc 2->0 has length -1. The cycles 0->1->2->0 and 0->2->0 both have length 2, so no
    // cycle is negative. From node 1, node 2 costs 2 and node 0 costs 2 - 1 = 1.
    assertTrue(ShortestPaths.findShortestPaths(g, v[1], true, new double[] {1, 2, 3, -1}, d));
    assertArrayEquals(new double[] {1, 0, 2}, d, 0);
  }

  @Test
  public void allPairsRestoresTheGraph() {
    final Arc[] a = build(3, 0, 1, 1, 2, 2, 0, 0, 2);
    final double[][] d = new double[3][3];
    // Row 1 reaches 2 for -1 and reaches 0 for -1 + 3 = 2. Row 2 reaches 1 for 3 + 2 = 5.
    assertTrue(ShortestPaths.allPairsShortestPaths(g, true, new double[] {2, -1, 3, 4}, d));
    assertArrayEquals(new double[] {0, 2, 1}, d[0], 0);
    assertArrayEquals(new double[] {2, 0, -1}, d[1], 0);
    assertArrayEquals(new double[] {3, 5, 0}, d[2], 0);
    // The cycle 0->1->2->0 has length 2 - 1 - 2 = -1. The checks that follow expect the graph to
    // have the same counts, arc indices and out-list of node 0 as before the call.
    assertFalse(ShortestPaths.allPairsShortestPaths(g, true, new double[] {2, -1, -2, 4}, d));
    assertEquals(3, g.nodeCount());
    assertEquals(4, g.arcCount());
    for (int i = 0; i < a.length; i++)
      assertEquals(i, a[i].index());
    assertEquals(set(a[0], a[3]), set(v[0].firstOut(), v[0].firstOut().nextOut()));
    assertNull(v[0].firstOut().nextOut().nextOut());
  }

  @Test
  public void markShortestPathEdges() {
    // With unit lengths, 0->1->3 and 0->2->3 both have length 2, so their four arcs are marked,
    // while 0->4->5->3 has length 3 and is not. Undirected from node 6, a[7] is added in front of
    // them.
    final Arc[] a = build(7, 0, 1, 0, 2, 1, 3, 2, 3, 0, 4, 4, 5, 5, 3, 6, 0);
    final HashSet<Object> marked = new HashSet<Object>();
    ShortestPaths.markShortestPathEdges(g, v[0], v[3], true, (e, on) -> marked.add(e));
    assertEquals(set(a[0], a[1], a[2], a[3]), marked);
    marked.clear();
    ShortestPaths.markShortestPathEdges(g, v[6], v[3], false, (e, on) -> marked.add(e));
    assertEquals(set(a[0], a[1], a[2], a[3], a[7]), marked);
    // From a node to itself nothing is marked, even with an arc in from an unreached node.
    marked.clear();
    ShortestPaths.markShortestPathEdges(g, v[0], v[0], true, (e, on) -> marked.add(e));
    assertTrue(marked.isEmpty());
  }

  @Test
  public void cheapestPaths() {
    // The three cheapest walks cost 1 + 1 = 2, then 3, then 2 + 1 + 2 = 5. The walk 0->2->0->1->2
    // costs 6 and falls outside the top three. Walks may pass node 0 and node 1 twice.
    final Arc[] a = build(3, 0, 1, 1, 2, 0, 2, 2, 0);
    final double[] cost = {1, 1, 3, 1};
    final SearchTree paths = ShortestPaths.newSearch(g, ArrayCostFunctions.fromArray(cost), v[0],
        v[2], 3);
    assertEquals(Arrays.asList(a[0], a[1]), paths.peek());
    paths.advance();
    assertEquals(Arrays.asList(a[2]), paths.peek());
    paths.advance();
    assertEquals(Arrays.asList(a[0], a[1], a[3], a[0], a[1]), paths.peek());
    paths.advance();
    assertFalse(paths.hasNext());
    // Without the arc back to 0 only two paths exist.
    g.removeArc(a[3]);
    final SearchResult result = ShortestPaths.newSearchAlt(g, ArrayCostFunctions.fromArray(cost),
        v[0], v[2], 5);
    assertEquals(2, result.size());
    assertEquals(Arrays.asList(a[2]), result.path(1));
  }

  @Test
  public void pathsFromPredecessorArcs() {
    final Arc[] a = build(3, 0, 1, 2, 1);
    // pred[2] is a[1], which runs 2->1. The expected walk still steps from 2 to 1, so it follows
    // each arc to the end opposite the current node.
    final Arc[] pred = {null, a[0], a[1]};
    assertEquals(Arrays.asList(v[2], v[1], v[0]), ShortestPaths.pathFromArcs(v[0], v[2], pred));
    // With a null source, the walk stops at the node whose pred is null.
    assertEquals(Arrays.asList(v[1], v[0]),
        ShortestPaths.pathFromArcMap(null, v[1], ArrayCostFunctions.fromArray(pred)));
    assertTrue(ShortestPaths.pathFromArcs(v[0], v[0], pred).isEmpty());
    assertEquals(Arrays.asList(a[1], a[0]), ShortestPaths.arcPath(v[0], v[2], pred));
    assertEquals(Arrays.asList(a[0]),
        ShortestPaths.arcPathFromMap(null, v[1], ArrayCostFunctions.fromArray(pred)));
    assertArrayEquals(new double[] {1, 1}, ShortestPaths.unitWeights(g), 0);
  }

  @Test
  public void expandLayers() {
    // Out-lists are built by putting each new arc first, so node 0 lists a[1] before a[0], which
    // puts node 2 ahead of node 1. Node 4 only has arcs into 0, so a directed search never reaches
    // it.
    final Arc[] a = build(5, 0, 1, 0, 2, 1, 3, 2, 3, 4, 0, 4, 0);
    final ArcList arcs = new ArcList();
    final graph.core.NodeList nodes = new graph.core.NodeList();
    ShortestPaths.expandLayers(g, v[0], null, true, 3, arcs, nodes);
    assertEquals(Arrays.asList(v[0], v[2], v[1], v[3]), nodes);
    assertEquals(set(a[0], a[1], a[2], a[3]), new HashSet<Object>(arcs));
    // Without a cost function the node list may be null.
    arcs.clear();
    ShortestPaths.expandLayers(g, v[0], null, true, 3, arcs, null);
    assertEquals(set(a[0], a[1], a[2], a[3]), new HashSet<Object>(arcs));
    // Walked back from blocked node 3, directed and undirected, each arc once.
    final boolean[] blocked = new boolean[5];
    blocked[3] = true;
    for (boolean directed : new boolean[] {true, false}) {
      arcs.clear();
      nodes.clear();
      ShortestPaths.expandLayers(g, v[0], ArrayCostFunctions.fromArray(blocked), directed, 3,
          arcs, nodes);
      // In both modes only the nodes and arcs leading back from the blocked node 3 to node 0 are
      // kept, so node 4 and the parallel arcs a[4] and a[5] stay out.
      assertEquals(set(v[3], v[1], v[2], v[0]), new HashSet<Object>(nodes));
      assertEquals(set(a[0], a[1], a[2], a[3]), new HashSet<Object>(arcs));
      assertEquals(4, arcs.size());
    }
    // A blocked source pulls in no node that was never reached.
    blocked[0] = true;
    nodes.clear();
    // arcs still holds four arcs from the loop and is not cleared here, so the empty check expects
    // expandLayers to clear the list it is given.
    ShortestPaths.expandLayers(g, v[0], ArrayCostFunctions.fromArray(blocked), true, 0, arcs,
        nodes);
    assertEquals(set(v[0]), new HashSet<Object>(nodes));
    assertTrue(arcs.isEmpty());
  }
}
