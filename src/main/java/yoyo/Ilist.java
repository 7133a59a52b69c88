package yoyo;

import java.io.Serializable;

/**
 * A parenthesized expression as the Reader gives it.
 */
public class Ilist implements Serializable {
  /**
   * Its items; evalOne evaluates the first expression among them.
   */
  public Object[] list;

  public Ilist(Object[] list) {
    this.list = list;
  }
}
