package graph.core;

/** Values looked up by node or arc. */
public interface CostFunction {
  /** Returns the cost of an arc or node. */
  double cost(Object key);

  /** Returns the value stored under a node or arc, such as a node's pred arc. */
  Object get(Object key);

  /** Returns true when the node is blocked. */
  boolean isBlocked(Object key);
}
