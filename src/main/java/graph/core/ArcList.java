package graph.core;

import java.util.LinkedList;

/** A list of arcs; {@link #pop} removes and returns the first. */
public class ArcList extends LinkedList<Arc> {
  /** Appends {@code a}. */
  public void append(final Arc a) {
    add(a);
  }
}
