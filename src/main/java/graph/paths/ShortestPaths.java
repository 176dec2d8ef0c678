package graph.paths;

import graph.core.Arc;
import graph.core.ArcIterator;
import graph.core.ArcList;
import graph.core.ArcMarker;
import graph.core.CostFunction;
import graph.core.Graph;
import graph.core.Node;
import graph.core.NodeIterator;
import graph.core.NodeList;
import graph.core.NodeMap;
import graph.core.SearchResult;
import graph.core.SearchTree;
import graph.util.ArrayCostFunctions;
import graph.util.NodeMapFactory;
import graph.util.NodeQueue;
import graph.util.heap.BinaryHeap;
import graph.util.heap.PriorityQueue;

/**
 * Shortest path algorithms for arc weighted graphs: breadth-first search,
 * shortest paths in DAGs, Dijkstra, bidirectional Dijkstra, Bellman-Ford and
 * Johnson's all-pairs method.
 */
public class ShortestPaths {
  private ShortestPaths() {
  }

  /**
   * Determines the length of the shortest paths from a source node in a
   * directed or undirected graph to all nodes in O(E) time.
   */
  public static void breadthFirstDistances(final Graph g, final Node source,
      final boolean directed, final double[] length) {
    breadthFirstTree(g, source, directed, length, new Arc[g.nodeCount()]);
  }

  /**
   * Determines the length of the shortest paths and the shortest-path tree
   * from a source node {@code s} to all nodes in a directed or undirected
   * graph in O(E) time.
   *
   * <p>
   * When there is no path to a node {@code v}, the arc written in {@code pred}
   * is {@code null} and the {@code length} value written for {@code v} is
   * {@code Double.POSITIVE_INFINITY}. At the end, the source s also has a
   * {@code null} predecessor in {@code pred}.
   * </p>
   */
  public static void breadthFirstTree(final Graph g, final Node source,
      final boolean directed, final double[] length, final Arc[] pred) {
    final int n = g.nodeCount();
    // A node is queued only when its pred turns from null, so at most n nodes pass through the
    // queue.
    final NodeQueue q = new NodeQueue(n + 1);

    for (int i = 0; i < n; i++) {
      pred[i] = null;
      length[i] = Double.POSITIVE_INFINITY;
    }

    length[source.index()] = 0;
    // A non-null placeholder keeps the source from being reached again through an arc back to it;
    // it is reset to null at the end.
    pred[source.index()] = g.dummyArc();
    q.add(source);
    while (!q.isEmpty()) {
      final Node p = (Node) q.poll();
      // Every arc counts as length 1, so all nodes found from p lie one level further out.
      final double dp1 = length[p.index()] + 1;
      for (Arc e = p.firstOut(); e != null; e = e.nextOut()) {
        final int k = e.head().index();
        if (pred[k] == null) {
          pred[k] = e;
          length[k] = dp1;
          q.add(e.head());
        }
      }
      if (!directed) {
        for (Arc e = p.firstIn(); e != null; e = e.nextIn()) {
          final int k = e.tail().index();
          if (pred[k] == null) {
            pred[k] = e;
            length[k] = dp1;
            q.add(e.tail());
          }
        }
      }
    }
    pred[source.index()] = null;
  }

  /**
   * This method is like
   * {@link #breadthFirstTree(Graph, Node, boolean, double[], Arc[])}
   * but uses NodeMap to store results.
   */
  public static void breadthFirstInto(final Graph g, final Node source,
      final boolean directed, final NodeMap distance, final NodeMap predMap) {
    final double[] length = newNodeDistances(g);
    final Arc[] pred = newArcPredecessors(g);
    breadthFirstTree(g, source, directed, length, pred);
    storeNodeValues(g, length, distance);
    storeArcValues(g, pred, predMap);
  }

  /**
   * This method is like
   * {@link #dagTree(Graph, Node, double[], double[], Arc[])}
   * but only computes the distances.
   */

  public static boolean dagDistances(final Graph g, final Node source,
      final double[] length, final double[] distance) {
    return dagTree(g, source, length, distance, new Arc[g.nodeCount()]);
  }

  /**
   * Finds shortest paths in a directed acyclic graph in O(E) time. Works with
   * negative arc lengths.
   *
   * @return false if the input graph is not a DAG.
   */
  public static boolean dagTree(final Graph g, final Node source, final double[] length,
      final double[] distance, final Arc[] pred) {
    final int n = g.nodeCount();
    final int[] index = new int[n];
    // When there is a cycle, this returns false before distance and pred are written.
    if (!TopoSort.order(g, index))
      return false;
    Node[] node = new Node[n];

    for (NodeIterator v = g.nodes(); v.hasNext(); v.advance()) {
      Node v0 = v.peek();
      // node[i] becomes the node at topological position i, so every node is scanned after all
      // nodes that have arcs into it.
      node[index[v0.index()]] = v0;
    }

    for (int i = 0; i < n; i++) {
      distance[i] = Double.POSITIVE_INFINITY;
      pred[i] = null;
    }

    distance[source.index()] = 0;
    // A non-null pred marks the source as reached; with no arcs there is nothing to relax, so null
    // is used instead.
    pred[source.index()] = g.arcCount() == 0 ? null : g.dummyArc();

    for (int i = 0; i < n; i++) {
      final Node p = node[i];
      final int unp = p.index();
      // Only reached nodes relax their arcs, so unreachable nodes keep infinity and a null pred.
      if (pred[unp] != null) {
        final double dp = distance[unp];
        for (Arc e = p.firstOut(); e != null; e = e.nextOut()) {
          final int k = e.index();
          final int unq = e.head().index();
          // Every arc into a node is relaxed before that node is scanned, which is what lets
          // negative lengths work. The first arc to reach a node is taken whatever its cost.
          if (pred[unq] == null || dp + length[k] < distance[unq]) {
            pred[unq] = e;
            distance[unq] = dp + length[k];
          }
        }
      }
    }
    pred[source.index()] = null;
    return true;
  }

  /**
   * This method is like
   * {@link #dagTree(Graph, Node, double[], double[], Arc[])} but
   * uses CostFunctions and NodeMaps to copy results.
   */
  public static boolean dagCost(final Graph g, final Node source,
      final CostFunction weight, final NodeMap distance, final NodeMap predMap) {
    final double[] length = arcCosts(g, weight);
    final double[] distance2 = newNodeDistances(g);
    final Arc[] pred = newArcPredecessors(g);
    final boolean result = dagTree(g, source, length, distance2, pred);
    storeNodeValues(g, distance2, distance);
    storeArcValues(g, pred, predMap);
    return result;
  }

  /**
   * This method is like
   * {@link #dijkstraTree(Graph, Node, boolean, double[], double[], Arc[])}
   * but only computes the distances.
   */
  public static void dijkstraDistances(final Graph g, final Node source,
      final boolean directed, final double[] length, final double[] distance) {
    dijkstraTree(g, source, directed, length, distance, new Arc[g.nodeCount()]);
  }

  /**
   * Finds shortest paths in an undirected or directed graph with Dijkstra
   * algorithm from a given source node. Shortest paths are represented as a
   * shortest path tree, given by the predecessor arcs {@code pred}.
   *
   * Arc lengths need to be nonnegative.
   */
  public static void dijkstraTree(final Graph g, final Node source,
      final boolean directed, final double[] length, final double[] distance,
      final Arc[] pred) {
    final PriorityQueue queue = new BinaryHeap(g);
    final int n = g.nodeCount();
    for (int i = 0; i < n; i++) {
      pred[i] = null;
      distance[i] = Double.POSITIVE_INFINITY;
    }

    distance[source.index()] = 0;
    queue.add(source, 0);
    while (!queue.isEmpty()) {
      final Node p = queue.pop();
      final double dp = distance[p.index()];
      for (Arc e = p.firstOut(); e != null; e = e.nextOut()) {
        final Node q = e.head();
        final int unq = q.index();
        final double dq1 = dp + length[e.index()];
        // A non-null pred, or being the source, means q is queued or already popped. With
        // nonnegative lengths a popped node never improves, so decrease only reaches nodes still
        // in the heap.
        if (pred[unq] != null || q == source) {
          if (dq1 < distance[unq]) {
            distance[unq] = dq1;
            queue.decrease(q, dq1);
          } else
            continue;
        } else {
          distance[unq] = dq1;
          queue.add(q, dq1);
        }
        // pred changes only on a strict improvement, so the source keeps a null pred because its
        // distance of 0 cannot be undercut.
        pred[unq] = e;
      }
      if (!directed) {
        for (Arc e = p.firstIn(); e != null; e = e.nextIn()) {
          final Node q = e.tail();
          final int unq = q.index();
          final double dq1 = dp + length[e.index()];
          if (pred[unq] != null || q == source) {
            if (dq1 < distance[unq]) {
              distance[unq] = dq1;
              queue.decrease(q, dq1);
            } else
              continue;
          } else {
            distance[unq] = dq1;
            queue.add(q, dq1);
          }
          pred[unq] = e;
        }
      }
    }
  }

  /**
   * This method is similar to
   * {@link #dijkstraTree(Graph, Node, boolean, double[], double[], Arc[])}
   * but uses CostFunction and NodeMaps to copy results.
   */
  public static void dijkstraCost(final Graph g, final Node source,
      final boolean directed, final CostFunction weight, final NodeMap distance,
      final NodeMap predMap) {
    final double[] length = arcCosts(g, weight);
    final double[] distance2 = newNodeDistances(g);
    final Arc[] pred = newArcPredecessors(g);
    dijkstraTree(g, source, directed, length, distance2, pred);
    storeNodeValues(g, distance2, distance);
    storeArcValues(g, pred, predMap);
  }

  /**
   * This method is similar to {@link #dijkstraDistances} but follows a
   * bidirectional scheme.
   * 
   */
  public static double bidirectionalDistance(final Graph g, final Node source,
      final Node target, final boolean directed, final double[] length, final Arc[] pred) {
    return bidirectionalSearch(g, source, target, directed, length, pred);
  }

  /**
   * Returns the arcs of the path found by {@link #bidirectionalDistance}, or
   * an empty list when the target is not reachable.
   * 
   */
  public static ArcList bidirectionalPath(final Graph g, final Node source,
      final Node target, final boolean directed, final double[] length) {
    final Arc[] pred = new Arc[g.nodeCount()];
    // The arcs come out in order from target back to source.
    if (bidirectionalDistance(g, source, target, directed, length, pred) != Double.POSITIVE_INFINITY) {
      return arcPath(source, target, pred);
    } else
      return new ArcList();
  }

  /**
   * This method is like {@link #bidirectionalPath} but uses cost function.
   * 
   */
  public static ArcList bidirectionalPathCost(final Graph g, final Node source,
      final Node target, final boolean directed, final CostFunction weight) {
    return bidirectionalPath(g, source, target, directed, arcCosts(g, weight));
  }

  /**
   * This method is like {@link #bidirectionalDistance} but uses a cost
   * function and NodeMap.
   * 
   */
  public static double bidirectionalCostInto(final Graph g, final Node source,
      final Node target, final boolean directed, final CostFunction weight,
      final NodeMap predMap) {
    final double[] length = arcCosts(g, weight);
    final Arc[] pred = newArcPredecessors(g);
    final double cost = bidirectionalSearch(g, source, target, directed, length, pred);
    storeArcValues(g, pred, predMap);
    return cost;
  }

  /**
   * Determines the shortest path from a {@code source} to a {@code target} in
   * either directed or undirected graphs in O(E log V) time, using the
   * bi-directional Dijkstra algorithm.
   *
   */
  private static double bidirectionalSearch(final Graph g, final Node source,
      final Node target, final boolean directed, final double[] length, final Arc[] pred) {

    // Slot 0 is the search forward from source and slot 1 the search backward from target; every
    // per-side array is indexed the same way.
    final Node[] root = new Node[2];
    root[0] = source;
    root[1] = target;

    // Both tables start at 0 and the two roots are never written, so distance[0] at source and
    // distance[1] at target stay 0 throughout the search.
    final double[][] distance = new double[2][g.nodeCount()];
    final Arc[][] sidePred = new Arc[2][g.nodeCount()];
    final PriorityQueue[] queue = new PriorityQueue[2];
    queue[0] = new BinaryHeap(g);
    queue[1] = new BinaryHeap(g);
    queue[0].add(root[0], 0.0);
    queue[1].add(root[1], 0.0);

    // When source and target are the same node, the starting costBetween of 0 is already the best
    // meeting cost, so no later meeting may replace it.
    boolean firstMeeting = source != target;
    double costBetween = 0;
    while (!queue[0].isEmpty() || !queue[1].isEmpty()) {
      for (int i = 0; i < 2; i++) {
        if (!queue[i].isEmpty()) {
          final Node p = queue[i].pop();
          final int unp = p.index();
          // The popped node has also been reached by the other search, or is that search's root,
          // so it may end the search.
          if (p == root[1 - i] || sidePred[1 - i][unp] != null) {
            // A false result from remove is taken to mean the other search has already taken p out
            // of its queue, so both sides have settled p. When source is target, p is that node
            // and is settled by both sides at once.
            if (!queue[1 - i].remove(p) || source == target) {
              // The search ends only at a node whose two distances add up to the best meeting cost
              // found so far; otherwise both searches go on.
              if (distance[0][unp] + distance[1][unp] == costBetween) {
                Node w = p;
                int unw = w.index();
                // Copies the forward tree from p back to source, so each node on that part holds
                // the arc toward source.
                while (w != source) {
                  pred[unw] = sidePred[0][unw];
                  w = pred[unw].other(w);
                  unw = w.index();
                }
                w = p;
                unw = w.index();
                // Walks the backward tree from p to target and stores each arc at the node
                // farther from p. Every pred arc on the path then points toward source, and
                // arcPath can follow it from target.
                while (true) {
                  final Arc a = sidePred[1][unw];
                  if (a == null) {
                    break;
                  }
                  w = a.other(w);
                  unw = w.index();
                  pred[unw] = a;
                }
                return costBetween;
              }
            }
          }

          Arc e;
          Node q;
          boolean in;
          // An undirected node is scanned over its out-arcs and then its in-arcs. In a directed
          // graph the backward search uses in-arcs only, which walks the reversed graph.
          if (!directed) {
            e = p.firstOut();
            // A node with no out-arcs starts directly on its in-arcs.
            if (e == null) {
              e = p.firstIn();
              in = true;
            } else {
              in = false;
            }
          } else {
            if (i == 0) {
              e = p.firstOut();
              in = false;
            } else {
              e = p.firstIn();
              in = true;
            }
          }

          while (e != null) {
            final int k = e.index();
            q = e.other(p);
            final int unq = q.index();

            final double cost = distance[i][unp] + length[k];

            // This is the first time q is reached by this side; the root of the side has no pred
            // arc and is excluded by the second test.
            if (!(sidePred[i][unq] != null || q == root[i])) {
              distance[i][unq] = cost;
              queue[i].add(q, cost);
            } else {
              if (cost < distance[i][unq]) {
                queue[i].decrease(q, cost);
                distance[i][unq] = cost;
              } else {
                // The continue below skips the advance at the end of the loop, so the step to the
                // next arc, and the switch from out-arcs to in-arcs, are done here.
                if (in)
                  e = e.nextIn();
                else
                  e = e.nextOut();

                if (e == null && !directed && !in) {
                  e = p.firstIn();
                  in = true;
                }
                continue;
              }
            }
            // sidePred[i] holds the arc leading toward the root of side i.
            sidePred[i][unq] = e;

            // q is now known to both searches, and the sum of its two distances is a candidate
            // meeting cost. For example, 3 from source plus 4 to target gives 7, which replaces
            // a costBetween of 9.
            if (q == root[1 - i] || sidePred[1 - i][unq] != null) {
              if (firstMeeting || distance[0][unq] + distance[1][unq] < costBetween) {
                firstMeeting = false;
                costBetween = distance[0][unq] + distance[1][unq];
              }
            }

            if (in)
              e = e.nextIn();
            else
              e = e.nextOut();

            if (e == null && !directed && !in) {
              e = p.firstIn();
              in = true;
            }
          }
        }
      }
    }

    // When both queues run dry without a meeting, pred at target is cleared so that arcPath from
    // target gives an empty list.
    pred[target.index()] = null;
    return Double.POSITIVE_INFINITY;
  }

  /**
   * This method is like
   * {@link #bellmanFordTree(Graph, Node, boolean, double[], double[], Arc[])}
   * but stores only distances.
   */
  public static boolean bellmanFordDistances(final Graph g, final Node source,
      final boolean directed, final double[] length, final double[] distance) {
    return bellmanFordTree(g, source, directed, length, distance,
        new Arc[g.nodeCount()]);
  }

  /**
   * Uses the Bellman-Ford routine to find shortest paths in a directed or
   * undirected graph. The shortest path tree is represented by the
   * predecessor arcs, stored in the {@code pred} array.
   *
   * Shortest paths are found also when arc lengths are negative. The method
   * returns true if no negative length cycle was found and false otherwise.
   */
  public static boolean bellmanFordTree(final Graph g, final Node source,
      final boolean directed, final double[] length, final double[] distance,
      final Arc[] pred) {
    final int n = g.nodeCount();
    int pass = 0;
    final NodeQueue queue = new NodeQueue(n + 1);
    final boolean[] isQ = new boolean[n];
    for (int i = 0; i < n; i++) {
      pred[i] = null;
      distance[i] = Double.POSITIVE_INFINITY;
    }
    distance[source.index()] = 0;
    queue.add(source);
    isQ[source.index()] = true;
    // A null entry ends each pass, and pass counts completed passes. Improvements still pending
    // after n passes indicate a negative cycle.
    queue.add(null);
    while (pass < n) {
      final Node p = (Node) queue.poll();
      if (p == null) {
        pass++;
        // Nothing was improved in the last pass, so all distances are final and no negative cycle
        // is reachable from source.
        if (queue.isEmpty()) {
          return true;
        }
        queue.add(null);
        continue;
      }

      final int unp = p.index();
      // Clearing the flag on removal lets p be queued again if its distance improves later.
      isQ[unp] = false;
      final double dp = distance[unp];
      for (Arc e = p.firstOut(); e != null; e = e.nextOut()) {
        final Node q = e.head();
        final int unq = q.index();
        final double qp = dp + length[e.index()];
        // A reached node, or the source, is updated only on a strict improvement, so a path of
        // equal cost does not queue it again.
        if ((pred[unq] != null || q == source) && !(qp < distance[unq]))
          continue;
        // else qp is a shortest path to unq found yet
        distance[unq] = qp;
        pred[unq] = e;
        if (isQ[unq] == false) {
          queue.add(q); // We should never add unq again if it is already added
          // on the queue ..
          isQ[unq] = true;
        }
      }
      if (directed) {
        continue;
      }
      for (Arc e = p.firstIn(); e != null; e = e.nextIn()) {
        final Node q = e.tail();
        final int unq = q.index();
        final double qp = dp + length[e.index()];
        if ((pred[unq] != null || q == source) && !(qp < distance[unq]))
          continue;
        distance[unq] = qp;
        pred[unq] = e;
        if (isQ[unq] == false) {
          queue.add(q);
          isQ[unq] = true;
        }
      }
    }

    // The source can only get a predecessor if its distance dropped below 0, which means a
    // negative cycle passes through it.
    if (pred[source.index()] != null)
      return false;
    final boolean[] marked = new boolean[g.nodeCount()];
    final boolean[] mark = new boolean[g.arcCount()];
    // mark is set for every arc that is not the pred arc of its head. In the undirected case it is
    // also set for every arc that is not the pred arc of its tail.
    for (ArcIterator e = g.arcs(); e.hasNext(); e.advance()) {
      if (e.peek() != pred[e.peek().head().index()])
        mark[e.peek().index()] = true;
    }

    if (!directed) {
      for (ArcIterator e2 = g.arcs(); e2.hasNext(); e2.advance()) {
        if (e2.peek() != pred[e2.peek().tail().index()])
          mark[e2.peek().index()] = true;
      }
    }

    ReachabilityMarker.mark(g, source, directed, mark, marked);
    final boolean[] markedForTree = new boolean[g.nodeCount()];
    for (NodeIterator v = g.nodes(); v.hasNext(); v.advance()) {
      final Node p = v.peek();
      final int unp = p.index();
      // Only nodes still queued when the pass limit was hit start a tree walk, and each node is
      // walked at most once.
      if (!isQ[unp] || markedForTree[unp])
        continue;
      /* constructing tree */
      markTree(g, p, directed, marked, markedForTree, pred);
    }
    return false;
  }

  /**
   * This method is like
   * {@link #bellmanFordTree(Graph, Node, boolean, double[], double[], Arc[])}
   * but uses CostFunction and NodeMaps to copy results.
   * 
   */
  public static boolean bellmanFordCost(final Graph g, final Node source,
      final boolean directed, final CostFunction weight, final NodeMap distance,
      final NodeMap predMap) {
    final double[] length = arcCosts(g, weight);
    final double[] distance2 = newNodeDistances(g);
    final Arc[] pred = newArcPredecessors(g);
    final boolean result = bellmanFordTree(g, source, directed, length,
        distance2, pred);
    storeNodeValues(g, distance2, distance);
    storeArcValues(g, pred, predMap);
    return result;
  }

  /* Utility function for bellman-ford algorithm. */
  private static void markTree(final Graph g, final Node p, final boolean directed,
      final boolean[] marked, final boolean[] markedForTree, final Arc[] pred) {
    // Depth-first walk over the nodes not yet in markedForTree; each reached node set in marked
    // gets the arc it was reached by as its pred. Recursion depth can reach the node count.
    markedForTree[p.index()] = true;
    for (Arc e = p.firstOut(); e != null; e = e.nextOut()) {
      final Node q = e.head();
      final int unq = q.index();
      if (markedForTree[unq])
        continue;
      if (marked[unq]) {
        pred[unq] = e;
      }
      markTree(g, q, directed, marked, markedForTree, pred);
    }
    if (directed) {
      return;
    }
    for (Arc e = p.firstIn(); e != null; e = e.nextIn()) {
      final Node q = e.tail();
      final int unq = q.index();
      if (markedForTree[unq])
        continue;
      if (marked[unq]) {
        pred[unq] = e;
      }
      markTree(g, q, directed, marked, markedForTree, pred);
    }
  }

  /**
   * Finds shortest paths in a DAG or when arc lengths are nonnegative.
   * Otherwise applies the Bellman-Ford algorithm.
   *
   * @return true if the graph contains no negative length cycle; in which case
   *         the shortest path tree indicated by the predecessor arcs is a
   *         forest of directed trees.
   */
  public static boolean findShortestPaths(final Graph g, final Node source,
      final boolean directed, final double[] length, final double[] distance) {
    return findShortestPathsTree(g, source, directed, length, distance,
        new Arc[g.nodeCount()]);
  }

  /**
   * Finds shortest paths in a DAG or when arc lengths are nonnegative.
   * Otherwise applies the Bellman-Ford algorithm.
   *
   * @return true if the graph contains no negative length cycle; in which case
   *         the shortest path tree indicated by the predecessor arcs is a
   *         forest of directed trees.
   */
  public static boolean findShortestPathsTree(final Graph g, final Node source,
      final boolean directed, final double[] length, final double[] distance,
      final Arc[] pred) {

    // The DAG method runs only for directed graphs, because it follows out-arcs alone. It is O(E)
    // and accepts negative lengths.
    if (directed) {
      // First we try a DAG algorithm
      if (dagTree(g, source, length, distance, pred))
        return true;
    }

    boolean nonNegative = true;
    for (ArcIterator e = g.arcs(); e.hasNext(); e.advance()) {
      if (length[e.peek().index()] < 0) {
        nonNegative = false;
        break;
      }
    }
    // Dijkstra needs nonnegative lengths, so a single negative arc sends the call to Bellman-Ford.
    if (nonNegative) {
      // Second, Dijkstra algorithm
      dijkstraTree(g, source, directed, length, distance, pred);
      return true;
    } else {
      // Finally, BF algorithm
      return bellmanFordTree(g, source, directed, length, distance, pred);
    }
  }

  /**
   * This method is like
   * {@link #findShortestPathsTree(Graph, Node, boolean, double[], double[], Arc[])}
   * but uses CostFunction and NodeMap to copy results.
   * 
   */
  public static boolean findShortestPathsCost(final Graph g, final Node source,
      final boolean directed, final CostFunction weight, final NodeMap distance,
      final NodeMap predMap) {
    final double[] length = arcCosts(g, weight);
    final double[] distance2 = newNodeDistances(g);
    final Arc[] pred = newArcPredecessors(g);
    final boolean result = findShortestPathsTree(g, source, directed, length,
        distance2, pred);
    storeNodeValues(g, distance2, distance);
    storeArcValues(g, pred, predMap);
    return result;
  }

  /**
   * Finds all-pairs shortest paths using Johnson's method.
   *
   * @param directed
   *          if the graph is directed
   * @return false if the graph contains a negative cost cycle.
   */
  public static boolean allPairsShortestPaths(final Graph g, final boolean directed,
      final double[] length, final double[][] distance) {

    final int m0 = g.arcCount();
    // A temporary node s gets an arc to every other node, so the Bellman-Ford run from s reaches
    // every node and yields a potential for each.
    final Node s = g.addNode();
    final ArcList removed = new ArcList();
    for (NodeIterator v = g.nodes(); v.hasNext(); v.advance()) {
      if (v.peek() != s) {
        removed.append(g.addArc(s, v.peek()));
      }
    }

    final double[] length_j = new double[g.arcCount()];
    final double[] distance_j = new double[g.nodeCount()];
    final Arc[] pred_j = new Arc[g.nodeCount()];
    // Only the first m0 entries are copied; every later entry stays 0, so an arc with such an
    // index counts as length 0.
    System.arraycopy(length, 0, length_j, 0, m0);

    final boolean hasNegativeCycle = !bellmanFordTree(g, s, directed, length_j,
        distance_j, pred_j);

    // The graph is restored before any return, including the negative-cycle case.
    while (!removed.isEmpty())
      g.removeArc(removed.pop());
    g.removeNode(s);
    if (hasNegativeCycle)
      return false;

    for (ArcIterator e = g.arcs(); e.hasNext(); e.advance()) {
      final int k = e.peek().index();
      // Reweighting w'(u,v) = h(u) + w(u,v) - h(v) with the Bellman-Ford potentials h makes every
      // length nonnegative for Dijkstra. For example, h(u) = -2, w = 1 and h(v) = -3 give 2.
      length_j[k] = distance_j[e.peek().tail().index()] + length[k]
          - distance_j[e.peek().head().index()];
    }

    for (NodeIterator v = g.nodes(); v.hasNext(); v.advance()) {
      // Each row distance[v] is filled by one Dijkstra run from v; pred_j serves only as scratch
      // space here.
      dijkstraTree(g, v.peek(), directed, length_j,
          distance[v.peek().index()], pred_j);
    }

    // Rows beyond distance.length are not touched.
    final int min = Math.min(g.nodeCount(), distance.length);
    for (int i = 0; i < min; i++) {
      final double rep = distance_j[i];
      int min2 = Math.min(g.nodeCount(), distance_j.length);
      for (int j = 0; j < min2; j++) {
        // Undoes the reweighting with d(i,j) = d'(i,j) - h(i) + h(j). For example, d' = 2, h(i) =
        // -2 and h(j) = -3 give 1.
        distance[i][j] += distance_j[j] - rep;
      }
    }
    return true;
  }

  /**
   * Finds edges that are on one of the shortest paths from source to target.
   */
  public static void markShortestPathEdges(final Graph g, final Node source,
      final Node target, final boolean directed, final ArcMarker marker) {
    final NodeMap dist = NodeMapFactory.of(new int[g.nodeCount()]);
    final NodeMap marked = NodeMapFactory
        .of(new boolean[g.nodeCount()]);
    // dist receives the hop count from source of every reached node, and layers[i] the nodes at
    // hop count i.
    final NodeList[] layers = PredecessorLayers.layers(g, new NodeList(source),
        directed, dist);
    int cur = dist.get(target);
    // A path from source to itself has no arcs; an unreached node's -1 plus one would match 0.
    if (cur == 0)
      return;
    // An arc lies on a shortest path to target when its far end is exactly one hop closer to
    // source.
    for (Arc e = target.firstIn(); e != null; e = e.nextIn()) {
      if (dist.get(e.tail()) + 1 == dist.get(e.head())) {
        marker.mark(e, true);
        marked.put(e.tail(), true);
      }
    }

    if (!directed) {
      for (Arc e = target.firstOut(); e != null; e = e.nextOut()) {
        if (dist.get(e.head()) + 1 == dist.get(e.tail())) {
          marker.mark(e, true);
          marked.put(e.head(), true);
        }
      }
    }

    // Layers are walked from target's layer toward source, spreading only from nodes already on a
    // shortest path. Layer 0 holds only source, which has no earlier layer to reach.
    for (int i = cur - 1; i > 0; i--) {
      for (NodeIterator v = layers[i].nodes(); v.hasNext(); v.advance()) {
        if (marked.contains(v.peek())) {
          for (Arc e = v.peek().firstIn(); e != null; e = e.nextIn()) {
            if (dist.get(e.tail()) + 1 == dist.get(e.head())) {
              marker.mark(e, true);
              marked.put(e.tail(), true);
            }
          }

          if (!directed) {
            for (Arc e = v.peek().firstOut(); e != null; e = e.nextOut()) {
              if (dist.get(e.head()) + 1 == dist.get(e.tail())) {
                marker.mark(e, true);
                marked.put(e.head(), true);
              }
            }
          }
        }
      }
    }
  }

  public static SearchTree newSearch(final Graph graph, CostFunction c, Node a, Node b, int maxDegree) {
    return new SearchBuilder().build(graph, c, a, b, maxDegree);
  }

  public static SearchResult newSearchAlt(Graph graph, CostFunction w, Node a, Node b, int maxDegree) {
    return new SearchBuilder().buildAlt(graph, w, a, b, maxDegree);
  }

  /**
   * Returns an array with unit length for all arcs.
   */
  public static double[] unitWeights(final Graph g) {
    final double[] w = new double[g.arcCount()];
    for (int i = 0; i < g.arcCount(); i++) {
      w[i] = 1;
    }

    return w;
  }

  /**
   * Constructs the forward shortest path tree from target to source by using
   * predecessor arcs.
   *
   * @param source
   *          if null, then the path is traversed up to the root.
   */
  public static NodeList pathFromArcs(final Node source, Node target,
      final Arc[] pred) {
    return pathFromArcMap(source, target,
        ArrayCostFunctions.fromArray(pred));
  }

  /**
   * Constructs the forward shortest path tree from target to source by using
   * predecessor arcs.
   *
   * @param source
   *          if null, then the path is traversed up to the root.
   */
  public static NodeList pathFromArcMap(final Node source, Node target,
      final CostFunction pred) {
    // The list runs from target back to the root and stays empty when target has no pred arc.
    final NodeList path = new NodeList();
    Arc a = (Arc) pred.get(target);
    if (a != null) {
      path.append(target);
      while (a != null) {
        target = a.other(target);
        path.append(target);
        a = (Arc) pred.get(target);
      }
    }
    return path;
  }

  /**
   * Constructs the forward shortest path tree from target to source by using
   * predecessor arcs.
   *
   * @param source
   *          if null, then the path is traversed up to the root.
   */
  public static ArcList arcPath(final Node source, Node target, final Arc[] pred) {
    return arcPathFromMap(source, target,
        ArrayCostFunctions.fromArray(pred));
  }

  /**
   * Constructs the forward shortest path tree from target to source by using
   * predecessor arcs.
   *
   * @param source
   *          if null, then the path is traversed up to the root
   */
  public static ArcList arcPathFromMap(final Node source, Node target,
      final CostFunction pred) {
    // Arcs are listed from target back toward the root; a target with no pred arc gives an empty
    // list.
    final ArcList path = new ArcList();
    Arc a = (Arc) pred.get(target);
    while (a != null) {
      path.append(a);
      target = a.other(target);
      a = (Arc) pred.get(target);
    }
    return path;
  }

  private static double[] arcCosts(final Graph g, final CostFunction weight) {
    final double[] length = new double[g.arcCount()];
    // Costs are stored by arc index, the layout that every array-based method here expects.
    for (ArcIterator e = g.arcs(); e.hasNext(); e.advance()) {
      length[e.peek().index()] = weight.cost(e.peek());
    }
    return length;
  }

  @SuppressWarnings("unused")
  private static double[] nodeCosts(final Graph g, final CostFunction hDistance) {
    final double[] hd = new double[g.nodeCount()];
    for (NodeIterator v = g.nodes(); v.hasNext(); v.advance()) {
      hd[v.peek().index()] = hDistance.cost(v.peek());
    }
    return hd;
  }

  private static double[] newNodeDistances(final Graph g) {
    return new double[g.nodeCount()];
  }

  private static Arc[] newArcPredecessors(final Graph g) {
    return new Arc[g.nodeCount()];
  }

  private static void storeNodeValues(final Graph g, final double[] values,
      final NodeMap destination) {
    for (NodeIterator v = g.nodes(); v.hasNext(); v.advance()) {
      destination.put(v.peek(), values[v.peek().index()]);
    }
  }

  private static void storeArcValues(final Graph g, final Arc[] values,
      final NodeMap destination) {
    // Stores each node's predecessor arc, or null, under that node.
    for (NodeIterator v = g.nodes(); v.hasNext(); v.advance()) {
      destination.put(v.peek(), values[v.peek().index()]);
    }
  }

  /**
   * Expands breadth-first layers from {@code source} for up to
   * {@code depth} levels, collecting the reached nodes in
   * {@code outgoingLayers} and the arcs between layers in
   * {@code outgoingArcs}. When {@code c} is not null, both lists are
   * then rebuilt by walking back from the nodes that {@code c} reports as
   * blocked.
   */
  public static void expandLayers(final Graph g, final Node source,
      final CostFunction c, final boolean directed, final int depth,
      final ArcList outgoingArcs, final NodeList outgoingLayers) {

    final NodeMap level = NodeMapFactory.of(new int[g.nodeCount()]);
    final NodeQueue q = new NodeQueue(g.nodeCount() + 1);
    // The barrier object separates levels in the queue. Level 0 means not yet reached, and the
    // source has level 1.
    final Object barrier = new Object();
    q.addLast(source);
    q.addLast(barrier);
    level.put(source, 1);
    if (outgoingLayers != null) {
      outgoingLayers.add(source);
    }
    int i = 2;
    // The barrier never leaves the queue, so a size of 1 means only the barrier is left.
    while (q.size() > 1) {
      if (q.peek() == barrier) {
        q.addLast(q.pop());
        // i is the level given to nodes found next. With depth 2, nodes get levels 1, 2 and
        // 3 before the loop stops.
        if (i > depth) {
          break;
        }
        i++;
      }
      final Node v = (Node) q.pop();
      for (Arc e = v.firstOut(); e != null; e = e.nextOut()) {
        final Node w = e.head();
        final int lw = level.get(w);
        if (lw == 0) {
          q.addLast(w);
          level.put(w, i);
          if (outgoingArcs != null) {
            outgoingArcs.add(e);
          }
          if (outgoingLayers != null) {
            outgoingLayers.add(w);
          }
          continue;
        }

        // An arc into a node already found on the same new level is also kept as an arc between
        // layers.
        if (lw == i && outgoingArcs != null)
          outgoingArcs.add(e);
      }
      if (directed)
        continue;
      for (Arc e = v.firstIn(); e != null; e = e.nextIn()) {
        final Node w = e.tail();
        final int lw = level.get(w);
        if (lw == 0) {
          q.addLast(w);
          level.put(w, i);
          if (outgoingArcs != null) {
            outgoingArcs.add(e);
          }
          if (outgoingLayers != null) {
            outgoingLayers.add(w);
          }
          continue;
        }

        if (lw == i && outgoingArcs != null)
          outgoingArcs.add(e);
      }
    }

    if (c == null)
      return;

    // In this phase both lists must be non-null. Blocked nodes get their level negated, which
    // marks them as queued.
    q.clear();
    for (NodeIterator v = outgoingLayers.nodes(); v.hasNext(); v.advance()) {
      final Node p = v.peek();
      if (c.isBlocked(p)) {
        level.put(p, -level.get(p));
        q.addLast(p);
      }
    }

    outgoingLayers.clear();

    outgoingArcs.clear();

    while (!q.isEmpty()) {
      final Node p = (Node) q.pop();
      // The negated level is turned back into the original one; it stays negated in level, which
      // marks p as queued or done.
      final int roundNum = -level.get(p);
      outgoingLayers.add(p);
      for (Arc e = p.firstIn(); e != null; e = e.nextIn()) {
        final Node w = e.tail();
        final int lw = level.get(w);
        // w was reached and lies one level closer to source. Negating its level queues it only
        // once, because a negative level no longer matches this test.
        if (lw > 0 && lw + 1 == roundNum) {
          outgoingArcs.add(e);
          q.addLast(w);
          level.put(w, -lw);
        } else if (lw < 0 && 1 - lw == roundNum) {
          // An arc whose far end lies one level closer and is already queued or done is kept
          // without queueing that node again.
          outgoingArcs.add(e);
        }
      }

      if (directed)
        continue;

      for (Arc e = p.firstOut(); e != null; e = e.nextOut()) {
        final Node w = e.head();
        final int lw = level.get(w);
        if (lw > 0 && lw + 1 == roundNum) {
          outgoingArcs.add(e);
          q.addLast(w);
          level.put(w, -lw);
        } else if (lw < 0 && 1 - lw == roundNum) {
          outgoingArcs.add(e);
        }
      }
    }
  }
}
