/*
 * List primitives on Object[] lists. Each result is a fresh array or an item of the input; no
 * input array is written to. Truth values are the symbols true and false. aNonEmptyList guards
 * first, last and their butfirst and butlast forms, and copy builds the shorter or longer arrays.
 */
package yoyo;

import java.util.ResourceBundle;

/**
 * List primitives. Items are counted from 1.
 */
public class PrimList implements YoYoMethods {
  public String[] methodList() {
    ResourceBundle b = PrimStartup.getYoYoCommandsBundle();
    return new String[] {
      b.getString("primlist_list"), "prim_list",
      b.getString("primlist_first"), "prim_first",
      b.getString("primlist_butfirst"), "prim_butfirst",
      b.getString("primlist_last"), "prim_last",
      b.getString("primlist_butlast"), "prim_butlast",
      b.getString("primlist_item"), "prim_item",
      b.getString("primlist_count"), "prim_count",
      b.getString("primlist_fput"), "prim_fput",
      b.getString("primlist_lput"), "prim_lput",
      b.getString("primlist_sentence"), "prim_sentence",
      b.getString("primlist_emptyp"), "prim_emptyp",
      b.getString("primlist_memberp"), "prim_memberp",
      b.getString("primlist_listp"), "prim_listp"
    };
  }

  public String[] infixList() {
    return null;
  }

  public void prePrimCall(Primitive p, Object[] args, Context c) {}

  public void postPrimCall(Primitive p, Context c) {}

  public static Object prim_list(Object o1, Object o2, Context c) {
    // Takes exactly two inputs.
    return new Object[] {o1, o2};
  }

  public static Object prim_first(Object o1, Context c) {
    return aNonEmptyList(c, o1)[0];
  }

  public static Object prim_butfirst(Object o1, Context c) {
    Object[] l = aNonEmptyList(c, o1);
    // [a b c] gives [b c]; [a] gives the empty list.
    return copy(l, 1, l.length - 1);
  }

  public static Object prim_last(Object o1, Context c) {
    Object[] l = aNonEmptyList(c, o1);
    return l[l.length - 1];
  }

  public static Object prim_butlast(Object o1, Context c) {
    Object[] l = aNonEmptyList(c, o1);
    return copy(l, 0, l.length - 1);
  }

  public static Object prim_item(Object o1, Object o2, Context c) {
    Object[] l = YoYo.aList(c, o2);
    int i = YoYo.aInteger(c, o1);
    // aInteger truncates, so 2.7 asks for item 2; item 4 of [a b c] is an error.
    if (i < 1 || i > l.length)
      LogoError.error("item " + i + " of " + YoYo.printToString(l) + " does not exist", c);
    return l[i - 1];
  }

  public static Object prim_count(Object o1, Context c) {
    return Integer.valueOf(YoYo.aList(c, o1).length);
  }

  public static Object prim_fput(Object o1, Object o2, Context c) {
    Object[] l = YoYo.aList(c, o2);
    Object[] res = new Object[l.length + 1];
    res[0] = o1;
    System.arraycopy(l, 0, res, 1, l.length);
    return res;
  }

  public static Object prim_lput(Object o1, Object o2, Context c) {
    Object[] l = YoYo.aList(c, o2);
    // copy leaves the extra last slot empty, and it is filled next.
    Object[] res = copy(l, 0, l.length + 1);
    res[l.length] = o1;
    return res;
  }

  /**
   * Joins two lists into one; an input that is not a list counts as a list of itself.
   */
  public static Object prim_sentence(Object o1, Object o2, Context c) {
    // Only the outer level is joined: "a and [b [c]] give [a b [c]].
    Object[] l1 = o1 instanceof Object[] ? (Object[]) o1 : new Object[] {o1};
    Object[] l2 = o2 instanceof Object[] ? (Object[]) o2 : new Object[] {o2};
    Object[] res = copy(l1, 0, l1.length + l2.length);
    System.arraycopy(l2, 0, res, l1.length, l2.length);
    return res;
  }

  public static Object prim_emptyp(Object o1, Context c) {
    // A non-list input is an error, not false.
    return YoYo.truefalse(YoYo.aList(c, o1).length == 0);
  }

  public static Object prim_memberp(Object o1, Object o2, Context c) {
    Object[] l = YoYo.aList(c, o2);
    // equalp makes 2 a member of [2.0].
    for (int i = 0; i < l.length; i++)
      if (YoYo.equalp(o1, l[i]))
        return YoYo.symtrue;
    return YoYo.symfalse;
  }

  public static Object prim_listp(Object o1, Context c) {
    // A parenthesized expression (Ilist) is not an Object[], so it gives false.
    return YoYo.truefalse(o1 instanceof Object[]);
  }

  static Object[] aNonEmptyList(Context c, Object o) {
    Object[] l = YoYo.aList(c, o);
    if (l.length == 0)
      LogoError.error(YoYo.printToString(o) + " is empty", c);
    return l;
  }

  static Object[] copy(Object[] l, int from, int length) {
    Object[] res = new Object[length];
    // Math.min keeps the copy inside l; when length is larger, as in lput, the extra slots stay
    // null.
    System.arraycopy(l, from, res, 0, Math.min(length, l.length - from));
    return res;
  }
}
