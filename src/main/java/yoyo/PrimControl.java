/*
 * Pairs localized command names with the static methods below, whose inputs come first and the
 * Context last. Bodies and tests are lists run by YoYo.evalList. Loops call pollStop before each
 * pass, so Context.stop ends them between passes. output and stop throw UfunReturn, which
 * evalFunction turns into the result of the nearest user function.
 */
package yoyo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * Control primitives. dotimes and dolist take a list of a variable and an expression, and bind the
 * variable as a local: dotimes [i 3] [print i] prints 0, 1 and 2.
 */
public class PrimControl implements YoYoMethods {
  /**
   * Even entries are names from the commands bundle; each odd entry is the Java method that name
   * runs.
   */
  public String[] methodList() {
    ResourceBundle b = PrimStartup.getYoYoCommandsBundle();
    return new String[] {
      b.getString("primcontrol_if"), "prim_if",
      b.getString("primcontrol_ifelse"), "prim_ifelse",
      b.getString("primcontrol_repeat"), "prim_repeat",
      b.getString("primcontrol_dotimes"), "prim_dotimes",
      b.getString("primcontrol_dolist"), "prim_dolist",
      b.getString("primcontrol_while"), "prim_while",
      b.getString("primcontrol_run"), "prim_run",
      b.getString("primcontrol_output"), "prim_output",
      b.getString("primcontrol_stop"), "prim_stop",
      b.getString("primcontrol_cd"), "prim_cd"
    };
  }

  public String[] infixList() {
    return null;
  }

  public void prePrimCall(Primitive p, Object[] args, Context c) {}

  public void postPrimCall(Primitive p, Context c) {}

  public static Object prim_if(Object cond, Object list, Context c) {
    Object[] body = YoYo.aList(c, list);
    // The body is checked as a list before the condition, so a non-list body fails even when the
    // condition is false.
    return YoYo.aBoolean(c, cond) ? YoYo.evalList(body, c) : null;
  }

  public static Object prim_ifelse(Object cond, Object list1, Object list2, Context c) {
    // Only the chosen branch is checked as a list.
    return YoYo.evalList(YoYo.aList(c, YoYo.aBoolean(c, cond) ? list1 : list2), c);
  }

  public static void prim_repeat(Object times, Object list, Context c) {
    Object[] body = YoYo.aList(c, list);
    // aInteger truncates, so 2.9 gives two passes; zero or a negative count runs none.
    for (int i = YoYo.aInteger(c, times); i > 0; i--) {
      YoYo.pollStop(c);
      YoYo.evalList(body, c);
    }
  }

  public static void prim_dotimes(Object spec, Object list, Context c) {
    Object[] s = YoYo.aList(c, spec);
    LocalRef var = localRef(s, c);
    // The items after the variable form one expression: [i 1 + 2] gives 3 passes, with i from 0 to
    // 2.
    int times = YoYo.aInteger(c, YoYo.evalOne(Arrays.copyOfRange(s, 1, s.length), c));
    Object[] body = YoYo.aList(c, list);
    for (int i = 0; i < times; i++) {
      YoYo.pollStop(c);
      c.locals.setValue(var, Integer.valueOf(i));
      YoYo.evalList(body, c);
    }
  }

  public static void prim_dolist(Object spec, Object list, Context c) {
    Object[] s = YoYo.aList(c, spec);
    LocalRef var = localRef(s, c);
    // The expression after the variable must give a list.
    Object[] items = YoYo.aList(c, YoYo.evalOne(Arrays.copyOfRange(s, 1, s.length), c));
    Object[] body = YoYo.aList(c, list);
    for (int i = 0; i < items.length; i++) {
      YoYo.pollStop(c);
      c.locals.setValue(var, items[i]);
      YoYo.evalList(body, c);
    }
  }

  /**
   * The local named first in spec: the slot the loader gave it in a procedure, or else a local of
   * the context, made when it has none of that name.
   */
  static LocalRef localRef(Object[] spec, Context c) {
    // With fewer than two items there is no expression to give the count or list.
    if (spec.length < 2)
      LogoError.error(LogoError.TOO_FEW_REPORTERS + YoYo.printToString(spec), c);
    if (spec[0] instanceof LocalRef)
      return (LocalRef) spec[0];
    Symbol var = YoYo.aSymbol(c, spec[0]);
    // An existing local of that name is reused rather than defined again.
    int index = c.locals.index(var);
    return new LocalRef(index >= 0 ? index : c.locals.defineVar(var), var);
  }

  public static void prim_while(Object cond, Object list, Context c) {
    Object[] test = YoYo.aList(c, cond);
    Object[] body = YoYo.aList(c, list);
    // The test runs before every pass, the first included, so the body may never run.
    while (YoYo.aBoolean(c, YoYo.evalList(test, c))) {
      YoYo.pollStop(c);
      YoYo.evalList(body, c);
    }
  }

  public static Object prim_run(Object list, Context c) {
    return YoYo.evalList(YoYo.aList(c, list), c);
  }

  public static void prim_output(Object value, Context c) {
    throw new UfunReturn(value);
  }

  public static void prim_stop(Context c) {
    throw new UfunReturn();
  }

  /**
   * Sets the context's base URL, which home-directory reports; a relative URL is taken from the
   * current base.
   */
  public static void prim_cd(Object spec, Context c) {
    String s = YoYo.aString(c, spec);
    try {
      // A trailing slash makes the new base a directory: "c" from file:/a/b/ gives file:/a/b/c/.
      c.base = new URL(c.base, s.endsWith("/") ? s : s + "/");
    } catch (MalformedURLException e) {
      LogoError.error(YoYo.printToString(spec) + " is a bad URL", c);
    }
  }
}
