package graph.core;

import java.util.List;

/**
 * The paths found by a path search, read one by one: {@link #peek} gives the
 * current path as its arcs from start to end, cheapest first.
 */
public class SearchTree extends Cursor<ArcList> {
  /** Starts a cursor on the first of {@code paths}. */
  public SearchTree(final List<ArcList> paths) {
    super(paths);
  }
}
