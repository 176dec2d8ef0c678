package graph.core;

import java.util.ArrayList;

/** A list of nodes. */
public class NodeList extends ArrayList<Node> {
  /** Makes an empty list. */
  public NodeList() {
  }

  /** Makes a list holding {@code v}. */
  public NodeList(final Node v) {
    add(v);
  }

  /** Appends {@code v}. */
  public void append(final Node v) {
    add(v);
  }

  /** Returns a cursor over the nodes in list order. */
  public NodeIterator nodes() {
    return new NodeIterator(this);
  }
}
