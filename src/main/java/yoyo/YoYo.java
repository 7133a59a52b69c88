package yoyo;

import java.applet.Applet;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The evaluator, the conversions the primitives use, and the console start.
 *
 * A list is evaluated one expression at a time. Numbers, strings, lists and Java objects are their
 * own values, and (...) groups an expression. A symbol or local bound to a Function calls it with
 * getNargs() inputs, each one expression. An infix operator has a negative getNargs(), its
 * priority: -6 binds tightest, -1 loosest, and equal priorities go left to right. a.b reads field b
 * of a YoYo object, where a Function is called as a method of that object, or the field or method b
 * of a Java object.
 */
public class YoYo {
  public static final boolean solarisp, macosxp, macintoshp, pcp, unixp;
  static {
    // Lower-cased so the prefix tests ignore case.
    String os = System.getProperty("os.name").toLowerCase();
    solarisp = os.startsWith("sunos") || os.startsWith("solaris");
    macosxp = os.startsWith("mac os x");
    // Also true on Mac OS X, so unixp is false there.
    macintoshp = os.startsWith("mac");
    pcp = os.startsWith("windows");
    // Anything neither Windows nor Mac counts as Unix, Solaris included.
    unixp = !pcp && !macintoshp;
  }
  public static Applet applet = null;
  public static Locale language = Locale.getDefault();
  public static Frame yoyoframe;
  /**
   * Looked up once; since lookup keeps one symbol per name, true and false are compared by
   * identity.
   */
  public static final Symbol symtrue = Symbol.lookup("true");
  public static final Symbol symfalse = Symbol.lookup("false");

  public static void initConstants(YoYoObject globalobj) {
    // Each is bound to itself, so evaluating true gives true.
    globalobj.defineValue(symtrue, symtrue);
    globalobj.defineValue(symfalse, symfalse);
  }

  /*
    ---------------------------------------------------------------------------
    The evaluator
    ---------------------------------------------------------------------------
    */

  /**
   * Evaluates the expression that starts at the context's position in its list.
   */
  public static Object evalOneFromHere(Context c) {
    // Priority 1 is the loosest, so every infix operator is taken.
    return evalInfix(c, 1);
  }

  /**
   * Reads an operand, then every following infix operator of this priority or a tighter one.
   */
  static Object evalInfix(Context c, int priority) {
    Object value = evalObject(c.ilistNext(), c);
    while (true) {
      Object next = c.ilistPeek();
      Object op = next instanceof Symbol ? lookupSymbol((Symbol) next, c) : null;
      // An operator looser than priority ends this operand and is left to the caller: with + at -3
      // and * at -4, the right side of + is read at 4, where * is still taken, so a + b * c is a +
      // (b * c).
      if (!(op instanceof Function) || -((Function) op).getNargs() < priority)
        return value;
      Function f = (Function) op;
      // Consume the operator itself.
      c.ilistNext();
      // An operator at the end of the list has no right input.
      if (c.ilistPeek() == null)
        LogoError.error(LogoError.TOO_FEW_REPORTERS + next, c);
      // One tighter than f, so an equal operator to the right is not taken there: a - b - c is (a
      // - b) - c.
      Object right = evalInfix(c, 1 - f.getNargs());
      Object[] args = f.getArgArray(c);
      args[0] = value;
      args[1] = right;
      // The result becomes the left input of the next operator.
      value = evalFunction((Symbol) next, f, c.objenv, args, c);
    }
  }

  static Object evalObject(Object o, Context c) {
    if (o instanceof Symbol) {
      Object v = getSymbolValue(c, (Symbol) o, c);
      // A name bound to a Function calls it at once, taking its inputs from the list; any other
      // value is returned.
      return v instanceof Function ? callFunction((Symbol) o, (Function) v, c.objenv, c) : v;
    }
    if (o instanceof LocalRef) {
      Object v = c.locals.lookupValue((LocalRef) o);
      // A null in the slot is reported as not known.
      if (v == null)
        LogoError.error(LogoError.I_DONT_KNOW_HOW + o, c);
      return v instanceof Function ? callFunction(((LocalRef) o).name, (Function) v, c.objenv, c) : v;
    }
    if (o instanceof CompoundSymbol) {
      Closure cl = evalCompound((CompoundSymbol) o, c);
      Object v = closureValue(cl, c);
      // A function found on a YoYo object runs with that object as its env; one from a Java object
      // runs in the current object.
      if (v instanceof Function)
        return callFunction(((Function) v).getName(), (Function) v,
                            cl.object instanceof YoYoObject ? (YoYoObject) cl.object : c.objenv, c);
      return v;
    }
    if (o instanceof Ilist)
      return evalOne(o, c);
    // null means the list ran out where an input was needed; the message names the user function
    // running.
    if (o == null)
      LogoError.error(LogoError.TOO_FEW_REPORTERS + printToString(c.ufun), c);
    return o;
  }

  static Object callFunction(Symbol name, Function f, YoYoObject env, Context c) {
    // An infix operator met in front position takes its two inputs after it.
    int n = f.getNargs() < 0 ? 2 : f.getNargs();
    Object[] args = f.getArgArray(c);
    for (int i = 0; i < n; i++) {
      // Checked before each input, so a short call fails naming the function.
      if (c.ilistPeek() == null)
        LogoError.error(LogoError.TOO_FEW_REPORTERS + name, c);
      // Each input is a whole expression, infix operators included.
      args[i] = evalOneFromHere(c);
    }
    return evalFunction(name, f, env, args, c);
  }

  /**
   * Runs f on inputs already evaluated, with env as the object it is called in. output and stop
   * end the user function they are called in here.
   */
  public static Object evalFunction(Symbol name, Function f, YoYoObject env, Object[] args, Context c) {
    YoYoObject saved = c.objenv;
    try {
      // Set inside the try, so the finally puts the caller's object back on every exit, throws
      // included.
      c.objenv = env;
      return f.run(args, c);
    } catch (UfunReturn r) {
      // Only a user function absorbs output and stop; a primitive such as run or if passes them up
      // to the user function around it.
      if (f instanceof Ufun)
        return r.value;
      throw r;
    } finally {
      c.objenv = saved;
    }
  }

  /**
   * Runs every expression of the list and leaves the last value in c.ufunreturn (novalue for an
   * empty list); returns it, or null for novalue. The caller's list and position are kept.
   */
  public static Object evalList(Object[] list, Context c) {
    Object[] saved = c.ilist;
    int savedpos = c.ilistposptr;
    Object value = Context.novalue;
    try {
      c.ilist = list;
      c.ilistposptr = 0;
      // A null item ends the list just as its end does.
      while (c.ilistPeek() != null) {
        // Stop is checked before every expression.
        pollStop(c);
        value = evalOneFromHere(c);
      }
    } finally {
      // Restored even on a throw, so an error or output inside leaves the caller's list and
      // position as they were.
      c.ilist = saved;
      c.ilistposptr = savedpos;
    }
    // Not reached when the list throws, so c.ufunreturn then keeps its earlier value.
    c.ufunreturn = value;
    return value == Context.novalue ? null : value;
  }

  /**
   * Evaluates the first expression of a list or a parenthesized expression.
   */
  public static Object evalOne(Object x, Context c) {
    Object[] saved = c.ilist;
    int savedpos = c.ilistposptr;
    try {
      // A plain list works too: dotimes and dolist pass the rest of their spec this way.
      c.ilist = x instanceof Ilist ? ((Ilist) x).list : aList(c, x);
      c.ilistposptr = 0;
      // Only the first expression; anything after it is ignored.
      return evalOneFromHere(c);
    } finally {
      c.ilist = saved;
      c.ilistposptr = savedpos;
    }
  }

  /**
   * Looks a symbol up in the locals, the object, the function's environment, then the global
   * object; null when it is bound in none of them.
   */
  public static Object lookupSymbol(Sym s, Context c) {
    if (s instanceof CompoundSymbol)
      return getCompoundValue((CompoundSymbol) s, c);
    Symbol sym = (Symbol) s;
    // Locals come first, so a local hides an object field or global of the same name.
    if (c.locals.boundp(sym))
      return c.locals.lookupValue(sym);
    Object v = c.objenv.lookupValue(sym);
    // With no function environment the global object comes next.
    if (v == null && c.ufunenv != null)
      v = c.ufunenv.lookupValue(sym);
    // null only when the global object has no binding either.
    return v != null ? v : c.getGlobalObj().lookupValue(sym);
  }

  public static Object getSymbolValue(Context c, Symbol sym, Context errc) {
    Object v = lookupSymbol(sym, c);
    if (v == null)
      LogoError.error(LogoError.I_DONT_KNOW_HOW + sym, errc);
    return v;
  }

  /**
   * Evaluates every part of a compound symbol but the last.
   */
  public static Closure evalCompound(CompoundSymbol cs, Context c) {
    // The first part may be a name, a local or a parenthesized expression; anything else, such as
    // a number, is used as it is.
    Object obj = cs.parts[0];
    if (obj instanceof Symbol)
      obj = getSymbolValue(c, (Symbol) obj, c);
    else if (obj instanceof LocalRef)
      obj = c.locals.lookupValue((LocalRef) obj);
    else if (obj instanceof Ilist)
      obj = evalOne(obj, c);
    // Each middle part steps one level in: a.b.c looks b up in a and leaves c for the caller.
    for (int i = 1; i < cs.parts.length - 1; i++)
      obj = closureValue(new Closure(obj, cs.parts[i]), c);
    // The last part is left unevaluated so the caller can read or call it.
    return new Closure(obj, cs.parts[cs.parts.length - 1]);
  }

  public static Object getCompoundValue(CompoundSymbol cs, Context c) {
    return closureValue(evalCompound(cs, c), c);
  }

  /**
   * The value of the closure's last part in its object, not called: a field of a YoYo object, or
   * a field of a Java object, or else its method as a Primitive. A part in parentheses is
   * evaluated to give the name.
   */
  static Object closureValue(Closure cl, Context c) {
    // a.(x) takes its name from the value of x.
    Object part = cl.last instanceof Ilist ? evalOne(cl.last, c) : cl.last;
    if (cl.object instanceof YoYoObject) {
      // On a YoYo object the part must be a name, and a missing field is an error rather than
      // null.
      Object v = ((YoYoObject) cl.object).lookupValue(aSymbol(c, part));
      if (v == null)
        LogoError.error(printToString(cl.object) + " has no " + printToString(part), c);
      return v;
    }
    if (cl.object == null)
      LogoError.error(LogoError.I_DONT_KNOW_HOW + printToString(part), c);
    String name = printToString(part);
    Field[] fields = cl.object.getClass().getFields();
    for (int i = 0; i < fields.length; i++) {
      // Java names match without case, and fields are tried before methods of the same name.
      if (fields[i].getName().equalsIgnoreCase(name)) {
        try {
          // getFields gives public fields only, inherited ones included.
          return fields[i].get(cl.object);
        } catch (IllegalAccessException e) {
          LogoError.error("you forgot to make " + fields[i] + " public", c);
        }
      }
    }
    Method[] methods = cl.object.getClass().getMethods();
    // The first method of that name is taken, whatever its inputs; overloads are not told apart.
    for (int i = 0; i < methods.length; i++)
      if (methods[i].getName().equalsIgnoreCase(name))
        return new Primitive(methods[i].getName(), methods[i], cl.object);
    LogoError.error(cl.object.getClass().getName() + " has no " + name, c);
    // Not reached, since error always throws.
    return null;
  }

  public static void pollStop(Context c) {
    // The throw unwinds every list and loop up to runItem, which ends the list quietly.
    if (c.stopped)
      throw new Stop();
  }

  /*
    ---------------------------------------------------------------------------
    Conversions
    ---------------------------------------------------------------------------
    */

  public static String aString(Context c, Object o) {
    // Anything else is given in printed form: 3.0 gives "3".
    return o instanceof String ? (String) o : printToString(o);
  }

  public static double aDouble(Context c, Object o) {
    if (!(o instanceof Number))
      LogoError.error(printToString(o) + LogoError.NOT_NUMBER, c);
    return ((Number) o).doubleValue();
  }

  public static int aInteger(Context c, Object o) {
    // Truncates toward zero: 2.9 gives 2 and -2.9 gives -2; values beyond int range clamp to its
    // ends.
    return (int) aDouble(c, o);
  }

  public static boolean aBoolean(Context c, Object o) {
    // Java Booleans count as well as the two symbols.
    if (o == symtrue || Boolean.TRUE.equals(o))
      return true;
    if (o != symfalse && !Boolean.FALSE.equals(o))
      LogoError.error(printToString(o) + " is not true or false", c);
    return false;
  }

  public static Symbol truefalse(boolean b) {
    return b ? symtrue : symfalse;
  }

  public static Object[] aList(Context c, Object o) {
    if (!(o instanceof Object[]))
      LogoError.error(printToString(o) + LogoError.NOT_LIST, c);
    return (Object[]) o;
  }

  public static Ilist aIlist(Context c, Object o) {
    if (o instanceof Ilist)
      return (Ilist) o;
    // A plain list is wrapped, sharing its array.
    return new Ilist(aList(c, o));
  }

  public static Sym aSym(Context c, Object o) {
    if (o instanceof Sym)
      return (Sym) o;
    return aSymbol(c, o);
  }

  public static Symbol aSymbol(Context c, Object o) {
    if (o instanceof Symbol)
      return (Symbol) o;
    if (o instanceof LocalRef)
      return ((LocalRef) o).name;
    if (!(o instanceof String))
      LogoError.error(printToString(o) + " is not a name", c);
    // A string becomes a name, case ignored.
    return Symbol.lookup((String) o);
  }

  public static YoYoObject aYoYoObject(Context c, Object o) {
    if (!(o instanceof YoYoObject))
      LogoError.error(printToString(o) + " is not an object", c);
    return (YoYoObject) o;
  }

  public static Locale aLocale(Context c, Object o) {
    if (!(o instanceof Locale))
      LogoError.error(printToString(o) + " is not a locale", c);
    return (Locale) o;
  }

  public static ResourceBundle aResourceBundle(Context c, Object o) {
    if (!(o instanceof ResourceBundle))
      LogoError.error(printToString(o) + " is not a resource bundle", c);
    return (ResourceBundle) o;
  }

  /**
   * Numbers are equal by value and lists item by item; anything else by equals.
   */
  public static Symbol equal(Object a, Object b) {
    return truefalse(equalp(a, b));
  }

  static boolean equalp(Object a, Object b) {
    if (a instanceof Number && b instanceof Number)
      return ((Number) a).doubleValue() == ((Number) b).doubleValue();
    if (a instanceof Object[] && b instanceof Object[]) {
      Object[] la = (Object[]) a, lb = (Object[]) b;
      // Lists of different length differ without any item compared.
      if (la.length != lb.length)
        return false;
      for (int i = 0; i < la.length; i++)
        if (!equalp(la[i], lb[i]))
          return false;
      return true;
    }
    // Identity first, which covers symbols and two nulls.
    return a == b || (a != null && a.equals(b));
  }

  /**
   * Integral numbers print without ".0", lists in brackets, parenthesized expressions in
   * parentheses, and nothing at all as the empty string.
   */
  public static String printToString(Object o) {
    if (o == null)
      return "";
    if (o instanceof Double || o instanceof Float) {
      double d = ((Number) o).doubleValue();
      // Only whole values under 1e15 lose the ".0": 3.0 prints 3, while 2.5, 1e15, Infinity and
      // NaN print as toString gives them.
      if (d == Math.rint(d) && Math.abs(d) < 1e15)
        return Long.toString((long) d);
    }
    if (o instanceof Object[])
      return "[" + printItems((Object[]) o) + "]";
    if (o instanceof Ilist)
      return "(" + printItems(((Ilist) o).list) + ")";
    return o.toString();
  }

  static String printItems(Object[] items) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < items.length; i++)
      sb.append(i == 0 ? "" : " ").append(printToString(items[i]));
    return sb.toString();
  }

  /**
   * Prints the items in brackets; user functions in their short form unless longform is set.
   */
  public static String vectorToString(Vector v, boolean longform) {
    Object[] items = v.toArray();
    // Works on a copy, so the vector keeps its Ufun objects.
    for (int i = 0; i < items.length; i++)
      if (items[i] instanceof Ufun && !longform)
        items[i] = ((Ufun) items[i]).toShortString();
    return printToString(items);
  }

  /**
   * The console: runs a PromptedListener on standard input and output.
   */
  public static void main(String[] argv) throws MalformedURLException {
    // Trailing slash so relative URLs resolve inside the working directory.
    URL base = new URL("file", "", System.getProperty("user.dir") + "/");
    PromptedListener pl = new PromptedListener(new BufferedReader(new InputStreamReader(System.in)),
                                               new PrintWriter(System.out, true));
    pl.ub = new UberContext(base);
    // The listener is the caller, so it is told when each line is done.
    pl.c = new Context(null, base, pl.out, pl, pl.ub);
    pl.printHello();
    pl.run();
  }
}
