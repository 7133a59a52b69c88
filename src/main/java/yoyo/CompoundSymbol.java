package yoyo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * a.b.c as the Reader gives it: the parts between the dots.
 */
public class CompoundSymbol implements Sym, Serializable {
  public Object[] parts;

  public CompoundSymbol(ArrayList parts) {
    // A copy of the items, so later changes to the list leave the symbol as it is.
    this.parts = parts.toArray();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < parts.length; i++)
      sb.append(i == 0 ? "" : ".").append(YoYo.printToString(parts[i]));
    return sb.toString();
  }
}
