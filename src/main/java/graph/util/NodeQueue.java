package graph.util;

/**
 * A first-in first-out queue of fixed capacity, held in a ring buffer. Any
 * object may be queued, null and marker objects included.
 */
public class NodeQueue {
  private final Object[] items;
  private int first;
  private int size;

  /** Makes an empty queue that holds at most {@code capacity} objects. */
  public NodeQueue(final int capacity) {
    items = new Object[capacity];
  }

  /** Appends {@code o}. */
  public void add(final Object o) {
    if (size == items.length)
      throw new IllegalStateException("queue is full");
    items[(first + size++) % items.length] = o;
  }

  /** Appends {@code o}. */
  public void addLast(final Object o) {
    add(o);
  }

  /** Removes and returns the first object. */
  public Object poll() {
    final Object o = items[first];
    items[first] = null;
    first = (first + 1) % items.length;
    size--;
    return o;
  }

  /** Removes and returns the first object. */
  public Object pop() {
    return poll();
  }

  /** Returns the first object without removing it. */
  public Object peek() {
    return items[first];
  }

  /** Returns true when the queue holds nothing. */
  public boolean isEmpty() {
    return size == 0;
  }

  /** Returns the number of objects queued. */
  public int size() {
    return size;
  }

  /** Removes every object. */
  public void clear() {
    while (size > 0)
      poll();
  }
}
