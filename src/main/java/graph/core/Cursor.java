package graph.core;

import java.util.List;

/**
 * A cursor over a list: {@link #hasNext} is true while it stands on an
 * element, {@link #peek} gives that element and {@link #advance} moves on.
 */
public class Cursor<T> {
  private final List<T> items;
  private int position;

  /** Starts a cursor on the first element of {@code items}. */
  public Cursor(final List<T> items) {
    this.items = items;
  }

  /** Returns true while the cursor stands on an element. */
  public boolean hasNext() {
    return position < items.size();
  }

  /** Returns the element the cursor stands on. */
  public T peek() {
    return items.get(position);
  }

  /** Moves to the next element. */
  public void advance() {
    position++;
  }
}
