package graph.util.heap;

import graph.core.Node;

/** A queue of nodes that gives the node of least priority first. */
public interface PriorityQueue {
  /** Adds {@code v}, which is not in the queue, with {@code priority}. */
  void add(Node v, double priority);

  /** Removes and returns a node of least priority. */
  Node pop();

  /** Returns true when the queue holds no node. */
  boolean isEmpty();

  /**
   * Lowers the priority of {@code v} to {@code priority}; a node that is not
   * in the queue is added again with it.
   */
  void decrease(Node v, double priority);

  /** Removes {@code v}; returns false when it was not in the queue. */
  boolean remove(Node v);
}
