package graph;

import graph.core.Arc;
import graph.core.Graph;
import graph.core.Node;
import graph.core.NodeList;
import graph.paths.ShortestPaths;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reads a node count and then {@code tail head length} lines from standard
 * input, nodes numbered from 0, and prints the shortest distances from node 0
 * in the directed graph and the path to the last node.
 */
public class Example {
  private Example() {
  }

  /** Runs the example on standard input. */
  public static void main(final String[] args) {
    final Scanner in = new Scanner(System.in);
    final Graph g = new Graph();
    final int n = in.nextInt();
    final Node[] node = new Node[n];
    for (int i = 0; i < n; i++) {
      node[i] = g.addNode();
    }
    final ArrayList<Double> lengths = new ArrayList<Double>();
    while (in.hasNextInt()) {
      g.addArc(node[in.nextInt()], node[in.nextInt()]);
      lengths.add(in.nextDouble());
    }
    final double[] length = new double[lengths.size()];
    for (int i = 0; i < length.length; i++) {
      length[i] = lengths.get(i);
    }

    final double[] distance = new double[n];
    final Arc[] pred = new Arc[n];
    if (!ShortestPaths.findShortestPathsTree(g, node[0], true, length, distance, pred)) {
      System.out.println("negative cycle reachable from node 0");
      return;
    }
    for (int i = 0; i < n; i++) {
      System.out.println("distance to " + i + ": " + distance[i]);
    }
    final Node last = node[n - 1];
    if (distance[last.index()] == Double.POSITIVE_INFINITY) {
      System.out.println("no path to " + last.index());
      return;
    }
    // The path comes from the last node back to node 0, and is empty when the last node is node 0.
    final NodeList path = ShortestPaths.pathFromArcs(node[0], last, pred);
    final StringBuilder line = new StringBuilder("path to " + last.index() + ":");
    if (path.isEmpty())
      path.add(last);
    for (int i = path.size() - 1; i >= 0; i--) {
      line.append(' ').append(path.get(i).index());
    }
    System.out.println(line);
  }
}
