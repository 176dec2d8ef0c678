package graph.core;

/**
 * An arc of a {@link Graph} from its tail to its head. Arcs are linked into
 * the out-arc list of the tail and the in-arc list of the head.
 */
public class Arc {
  int index;
  final Node tail;
  final Node head;
  Arc nextOut;
  Arc prevOut;
  Arc nextIn;
  Arc prevIn;

  Arc(final int index, final Node tail, final Node head) {
    this.index = index;
    this.tail = tail;
    this.head = head;
  }

  /** Returns the arc's index, from 0 to the arc count less one. */
  public int index() {
    return index;
  }

  /** Returns the node the arc leaves. */
  public Node tail() {
    return tail;
  }

  /** Returns the node the arc enters. */
  public Node head() {
    return head;
  }

  /** Returns the next arc leaving the tail, or null. */
  public Arc nextOut() {
    return nextOut;
  }

  /** Returns the next arc entering the head, or null. */
  public Arc nextIn() {
    return nextIn;
  }

  /** Returns the end of the arc opposite to {@code v}. */
  public Node other(final Node v) {
    return v == tail ? head : tail;
  }
}
