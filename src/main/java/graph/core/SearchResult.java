package graph.core;

import java.util.List;

/**
 * The paths found by a path search, all at once: path 0 is the cheapest.
 */
public class SearchResult {
  private final List<ArcList> paths;

  /** Holds {@code paths}, cheapest first. */
  public SearchResult(final List<ArcList> paths) {
    this.paths = paths;
  }

  /** Returns the number of paths found. */
  public int size() {
    return paths.size();
  }

  /** Returns path {@code i} as its arcs from start to end. */
  public ArcList path(final int i) {
    return paths.get(i);
  }
}
