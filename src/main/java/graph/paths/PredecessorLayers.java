package graph.paths;

import graph.core.Arc;
import graph.core.Graph;
import graph.core.Node;
import graph.core.NodeIterator;
import graph.core.NodeList;
import graph.core.NodeMap;
import java.util.ArrayList;

/** Breadth-first layers of a graph around a set of sources. */
public class PredecessorLayers {
  private PredecessorLayers() {
  }

  /**
   * Returns the breadth-first layers from {@code sources} over out-arcs, and
   * in-arcs too when {@code directed} is false: layer i holds the nodes i arcs
   * away. {@code dist} gets each reached node's layer and -1 for every node
   * not reached.
   */
  public static NodeList[] layers(final Graph g, final NodeList sources,
      final boolean directed, final NodeMap dist) {
    final ArrayList<NodeList> layers = new ArrayList<NodeList>();
    for (NodeIterator v = g.nodes(); v.hasNext(); v.advance()) {
      dist.put(v.peek(), -1);
    }
    NodeList layer = new NodeList();
    for (NodeIterator v = sources.nodes(); v.hasNext(); v.advance()) {
      reach(v.peek(), 0, dist, layer);
    }
    while (!layer.isEmpty()) {
      layers.add(layer);
      final NodeList next = new NodeList();
      for (NodeIterator v = layer.nodes(); v.hasNext(); v.advance()) {
        for (Arc e = v.peek().firstOut(); e != null; e = e.nextOut())
          reach(e.head(), layers.size(), dist, next);
        if (!directed) {
          for (Arc e = v.peek().firstIn(); e != null; e = e.nextIn())
            reach(e.tail(), layers.size(), dist, next);
        }
      }
      layer = next;
    }
    return layers.toArray(new NodeList[layers.size()]);
  }

  private static void reach(final Node v, final int level, final NodeMap dist,
      final NodeList layer) {
    // A node not yet reached still has -1.
    if (dist.get(v) < 0) {
      dist.put(v, level);
      layer.add(v);
    }
  }
}
