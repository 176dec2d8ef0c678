package graph.core;

import java.util.List;

/** A cursor over nodes. */
public class NodeIterator extends Cursor<Node> {
  /** Starts a cursor on the first of {@code nodes}. */
  public NodeIterator(final List<Node> nodes) {
    super(nodes);
  }
}
