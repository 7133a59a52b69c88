/*
 * A Symbol-keyed Hashtable that serves as both object and environment: define, set and lookup just
 * put or get, and a missing key reads as null. Each instance takes a serial number from a static
 * counter, which toString shows. The parent constructor copies the parent's entries and then links
 * back to the parent through a weak reference. The Context constructor starts with the global
 * binding of run.
 */
package yoyo;

import java.util.Enumeration;
import java.util.Hashtable;

public class YoYoObject extends Hashtable {
  static int numobjs = 1;
  static Symbol kindsym = Symbol.lookup("kind");
  static Symbol runsym = Symbol.lookup("run");
  static Symbol parentsym = Symbol.lookup("parent");
  int num;

  public YoYoObject(YoYoObject parent) {
    Enumeration en = parent.keys();
    while (en.hasMoreElements()) {
      Symbol key = (Symbol)en.nextElement();
      put(key, parent.get(key));
    }
    // Set after the copy, so the parent's own parent link does not replace it.
    put(parentsym, PrimVar.newWeakReference(parent));
    num = numobjs++;
  }

  public YoYoObject() {
    num = numobjs++;
  }

  public YoYoObject(Context c) {
    num = numobjs++;
    put(runsym, c.getGlobalObj().lookupValue(runsym));
  }

  public void defineValue(Symbol s, Object o) {
    put(s, o);
  }

  public void setValue(Symbol s, Object o) {
    put(s, o);
  }

  public Object lookupValue(Symbol s) {
    return get(s);
  }

  public void undefineValue(Symbol s) {
    remove(s);
  }

  public boolean boundp(Symbol s) {
    // A Hashtable cannot hold null values, so a null result means the symbol has no entry.
    return get(s) != null;
  }

  public synchronized String getKind() {
    Object o = get(kindsym);
    if (o == null)
      return null;
    return o.toString();
  }

  public synchronized Object getParent(Context c) {
    return PrimVar.aWeakReference(get(parentsym), c);
  }

  /**
   * Snapshot of the keys in the Hashtable's own order; fieldsAndValues gives [key, value] pairs in
   * the same way.
   */
  public synchronized Object[] fields() {
    Object[] as = new Object[size()];
    Enumeration en = keys();
    int i = 0;
    while (en.hasMoreElements()) {
      as[i++] = en.nextElement();
    }
    return as;
  }

  public synchronized Object[] fieldsAndValues() {
    Object[] as = new Object[size()];
    Enumeration en = keys();
    int i = 0;
    while (en.hasMoreElements()) {
      Object[] bs = new Object[2];
      Object key = en.nextElement();
      bs[0] = key;
      bs[1] = get(key);
      as[i++] = bs;
    }
    return as;
  }

  /**
   * Gives "<Object #7>" without a kind and "<Object #7: k>" when kind is bound to k.
   */
  public String toString() {
    String kind = getKind();
    if (kind == null)
      return "<Object #" + num + ">";
    return "<Object #" + num + ": " + kind + ">";
  }

  public int getNum() {
    return num;
  }

}
