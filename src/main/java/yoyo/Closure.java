package yoyo;

/**
 * What a compound symbol names: the object that holds its last part, and that part.
 */
public class Closure {
  /**
   * For a.b.c this is the value of a.b; last is c, not evaluated.
   */
  public Object object;
  public Object last;

  public Closure(Object object, Object last) {
    this.object = object;
    this.last = last;
  }
}
