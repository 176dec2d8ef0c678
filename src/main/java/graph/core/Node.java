package graph.core;

/**
 * A node of a {@link Graph}, with the heads of its out-arc and in-arc lists.
 */
public class Node {
  int index;
  Arc firstOut;
  Arc firstIn;

  Node(final int index) {
    this.index = index;
  }

  /** Returns the node's index, from 0 to the node count less one. */
  public int index() {
    return index;
  }

  /** Returns the first arc leaving this node, or null. */
  public Arc firstOut() {
    return firstOut;
  }

  /** Returns the first arc entering this node, or null. */
  public Arc firstIn() {
    return firstIn;
  }
}
