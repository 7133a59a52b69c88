package yoyo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Argument arrays kept by each Context for reuse. Every slot of an array handed out holds
 * undefined, the marker of an unbound local.
 */
public class Pool {
  /**
   * An object of its own, so no YoYo value is ever identical to it.
   */
  public static final Object undefined = new Object() {
    public String toString() {
      return "<undefined>";
    }
  };

  public static Object[] getArray(int n, Context c) {
    ArrayList free = (ArrayList) c.pool.get(Integer.valueOf(n));
    // Reuses the last array given back for this length, else makes a new one.
    Object[] a = (free == null || free.isEmpty()) ? new Object[n] : (Object[]) free.remove(free.size() - 1);
    // Filled on every handout, so values an earlier user left in the slots are never seen.
    Arrays.fill(a, undefined);
    return a;
  }

  public static void dropArray(Object[] a, Context c) {
    ArrayList free = (ArrayList) c.pool.get(Integer.valueOf(a.length));
    if (free == null)
      c.pool.put(Integer.valueOf(a.length), free = new ArrayList());
    free.add(a);
  }
}
