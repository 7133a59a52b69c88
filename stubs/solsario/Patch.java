/*
 * Stand-in for the SolsaRio engine's patch: a YoYo object with its place (pxcor, pycor) and its
 * colour number (pcolor), which commands run for the patch read and set.
 */
package solsario;

import yoyo.Symbol;
import yoyo.YoYoObject;

public class Patch extends YoYoObject {
  static final Symbol pxcor = Symbol.lookup("pxcor"), pycor = Symbol.lookup("pycor"), pcolor = Symbol.lookup("pcolor");
  public final int x, y;

  public Patch(int x, int y) {
    this.x = x;
    this.y = y;
    defineValue(pxcor, Integer.valueOf(x));
    defineValue(pycor, Integer.valueOf(y));
    defineValue(pcolor, Integer.valueOf(0));
  }

  public double color() {
    Object c = lookupValue(pcolor);
    return c instanceof Number ? ((Number) c).doubleValue() : 0;
  }

  public void setColor(double c) {
    setValue(pcolor, Double.valueOf(c));
  }

  /**
   * The place, as the label of the patch's command center shows it.
   */
  public String toString() {
    return "(" + x + ", " + y + ") ";
  }
}
