package graph.core;

/** Receives marks for arcs. */
public interface ArcMarker {
  /** Marks or unmarks arc {@code a}. */
  void mark(Arc a, boolean value);
}
