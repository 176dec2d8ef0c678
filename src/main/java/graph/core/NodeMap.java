package graph.core;

/** Values stored by node. */
public interface NodeMap {
  /** Stores {@code value} under {@code v}. */
  void put(Node v, Object value);

  /** Returns the int value stored under {@code v}. */
  int get(Node v);

  /** Returns the boolean value stored under {@code v}. */
  boolean contains(Node v);
}
