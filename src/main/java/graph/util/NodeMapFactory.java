package graph.util;

import graph.core.Node;
import graph.core.NodeMap;
import java.lang.reflect.Array;

/** Makes NodeMaps over arrays indexed by node index. */
public class NodeMapFactory {
  private NodeMapFactory() {
  }

  /**
   * Returns a NodeMap over {@code array}, which may be an array of any
   * element type: put writes the node's entry, get reads it as an int and
   * contains as a boolean.
   */
  public static NodeMap of(final Object array) {
    return new NodeMap() {
      public void put(final Node v, final Object value) {
        Array.set(array, v.index(), value);
      }

      public int get(final Node v) {
        return Array.getInt(array, v.index());
      }

      public boolean contains(final Node v) {
        return Array.getBoolean(array, v.index());
      }
    };
  }
}
