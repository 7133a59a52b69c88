/*
 * A LogoError that carries an optional value; toString shows that value, or "UfunReturn" when
 * none.
 */
package yoyo;

public class UfunReturn extends LogoError {
  Object value = null;

  public UfunReturn(Object o) {
    value = o;
  }

  public UfunReturn() {
  }

  public String toString() {
    return (value != null ? value.toString() : "UfunReturn");
  }
}
