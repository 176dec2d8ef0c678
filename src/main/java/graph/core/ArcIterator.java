package graph.core;

import java.util.List;

/** A cursor over arcs. */
public class ArcIterator extends Cursor<Arc> {
  /** Starts a cursor on the first of {@code arcs}. */
  public ArcIterator(final List<Arc> arcs) {
    super(arcs);
  }
}
