package graph.util;

import graph.core.Arc;
import graph.core.CostFunction;
import graph.core.Node;
import java.lang.reflect.Array;

/** Makes CostFunctions over arrays indexed by node or arc index. */
public class ArrayCostFunctions {
  private ArrayCostFunctions() {
  }

  /**
   * Returns a CostFunction over {@code array}, looked up by the index of the
   * node or arc given: get returns the entry, cost reads it as a double and
   * isBlocked as a boolean.
   */
  public static CostFunction fromArray(final Object array) {
    return new CostFunction() {
      public double cost(final Object key) {
        return Array.getDouble(array, index(key));
      }

      public Object get(final Object key) {
        return Array.get(array, index(key));
      }

      public boolean isBlocked(final Object key) {
        return Array.getBoolean(array, index(key));
      }
    };
  }

  private static int index(final Object key) {
    return key instanceof Node ? ((Node) key).index() : ((Arc) key).index();
  }
}
