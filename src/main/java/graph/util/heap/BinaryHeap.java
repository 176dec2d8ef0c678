package graph.util.heap;

import graph.core.Graph;
import graph.core.Node;
import java.util.Arrays;

/**
 * A binary min-heap of the nodes of a graph, with each node's priority and
 * heap position kept by node index.
 */
public class BinaryHeap implements PriorityQueue {
  private final Node[] heap;
  private final double[] priority;
  // Position of each node in heap, or -1 when it is not in the heap.
  private final int[] position;
  private int size;

  /** Makes an empty heap for the nodes of {@code g}. */
  public BinaryHeap(final Graph g) {
    heap = new Node[g.nodeCount()];
    priority = new double[g.nodeCount()];
    position = new int[g.nodeCount()];
    Arrays.fill(position, -1);
  }

  /** {@inheritDoc} */
  public void add(final Node v, final double p) {
    priority[v.index()] = p;
    place(size++, v);
    up(size - 1);
  }

  /** {@inheritDoc} */
  public Node pop() {
    final Node v = heap[0];
    remove(v);
    return v;
  }

  /** {@inheritDoc} */
  public boolean isEmpty() {
    return size == 0;
  }

  /** {@inheritDoc} */
  public void decrease(final Node v, final double p) {
    if (position[v.index()] < 0) {
      add(v, p);
      return;
    }
    priority[v.index()] = p;
    up(position[v.index()]);
  }

  /** {@inheritDoc} */
  public boolean remove(final Node v) {
    final int i = position[v.index()];
    if (i < 0)
      return false;
    position[v.index()] = -1;
    final Node last = heap[--size];
    heap[size] = null;
    if (last != v) {
      place(i, last);
      up(i);
      down(position[last.index()]);
    }
    return true;
  }

  private void up(int i) {
    final Node v = heap[i];
    while (i > 0 && priority[heap[(i - 1) / 2].index()] > priority[v.index()]) {
      place(i, heap[(i - 1) / 2]);
      i = (i - 1) / 2;
    }
    place(i, v);
  }

  private void down(int i) {
    final Node v = heap[i];
    while (2 * i + 1 < size) {
      int c = 2 * i + 1;
      if (c + 1 < size && priority[heap[c + 1].index()] < priority[heap[c].index()])
        c++;
      if (priority[heap[c].index()] >= priority[v.index()])
        break;
      place(i, heap[c]);
      i = c;
    }
    place(i, v);
  }

  private void place(final int i, final Node v) {
    heap[i] = v;
    position[v.index()] = i;
  }
}
