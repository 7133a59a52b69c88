/*
 * Represents a user-defined function: required and optional parameter symbols joined into arglist,
 * a body list, and the environment where the function was defined. run swaps the function's
 * locals, environment and name into the Context, evaluates the body and takes c.ufunreturn as the
 * result. A finally block then restores each saved Context field, so nested or failing calls leave
 * the caller's state as it was. Tracing is switched on and off per function.
 */
package yoyo;

import java.util.Enumeration;
import java.util.Vector;

public class Ufun implements Function {
  Symbol name;
  public Symbol[] arglist;
  /**
   * Counts required parameters only; arglist also holds the optional ones.
   */
  int nargs;
  public String bodyString;
  Object[] body;
  YoYoObject ufunenv;
  Vector linenos;
  static Object[] emptyarglist = new Object[0];
  boolean trace = false;
  static Vector tracedFuncs = new Vector();
  static Symbol anon = Symbol.lookup("anonymous");

  public Ufun(Symbol argreqlist[], Symbol argoptlist[], Object[] body, String bodyString, YoYoObject env) {
    this(null, argreqlist, argoptlist, body, bodyString, env);
  }

  public Ufun(Symbol name, Symbol argreqlist[], Symbol argoptlist[], Object[] body, String bodyString, YoYoObject env) {
    this.body = body;
    this.name = name;
    this.bodyString = bodyString;
    this.nargs = argreqlist.length;
    // Required (a b) and optional (c) give arglist [a, b, c] and nargs 2.
    arglist = new Symbol[argreqlist.length + argoptlist.length];
    System.arraycopy(argreqlist, 0, arglist, 0, argreqlist.length);
    System.arraycopy(argoptlist, 0, arglist, argreqlist.length, argoptlist.length);
    ufunenv = env;
  }

  public Symbol getName() {
    return name;
  }

  public int getNargs() {
    return nargs;
  }

  public Object[] getArgArray(Context c) {
    // A function with no parameters gets the shared empty array. run tests for it by identity so
    // it never goes back to the Pool.
    return arglist.length == 0 ? emptyarglist : Pool.getArray(arglist.length, c);
  }

  public Object run(Object[] inputs, Context c) {
    Object[] savedilist = c.ilist; int savedilistptr = c.ilistposptr;
    Locals savedlocals = c.locals; YoYoObject savedufunenv = c.ufunenv;
    Symbol savedufun = c.ufun; Ufun savedufunobj = c.ufunobj;
    Vector savedynamics = c.savedynamics;
    try {
      c.locals = new Locals(arglist, inputs);
      c.ufunenv = ufunenv;
      c.ufun = (name == null ? anon : name);
      if (trace)
        c.traceEnter(c.ufun.name, inputs);
      c.ufunobj = this;
      // Starts a fresh record of dynamic bindings for this body, undone in the finally block
      // through restoreDynamics.
      c.savedynamics = null;
      YoYo.evalList(body, c);
      Object result = c.ufunreturn;
      if (trace)
        c.traceExit((name == null ? anon.name : name.name), result);
      // Context.novalue means the body produced nothing, and the caller gets null.
      return (result != Context.novalue ? result : null);
    }
    catch (LogoError e) {
      if (trace)
        c.traceThrow(c.ufun.name, e);
      throw e;
    }
    finally {
      if (inputs != emptyarglist)
        Pool.dropArray(inputs, c);
      c.locals = savedlocals;
      c.ufunenv = savedufunenv;
      c.ufunobj = savedufunobj;
      c.ufun = savedufun;
      if (c.savedynamics != null)
        restoreDynamics(c.savedynamics, c.objenv);
      c.savedynamics = savedynamics;
      c.ilist = savedilist; c.ilistposptr = savedilistptr;
      // Cleared so the next call does not see this call's return value.
      c.ufunreturn = null;
    }
  }

  // svec holds symbol/value pairs; a null value means the symbol was unbound
  void restoreDynamics(Vector svec, YoYoObject env) {
    Enumeration en = svec.elements();
    while (en.hasMoreElements()) {
      Symbol name = (Symbol)en.nextElement();
      Object value = en.nextElement();
      if (value != null)
        env.setValue(name, value);
      else
        env.undefineValue(name);
    }
  }

  public String toShortString() {
    return "<" + (name == null ? "lambda " : name + ": lambda ") + YoYo.printToString(arglist) + ">";
  }

  public String toString() {
    return "<" + (name == null ? "lambda " : name + ": lambda ") + YoYo.printToString(arglist) + " " + YoYo.printToString(body) + ">";
  }

  public void trace() {
    trace = true;
  }

  public void untrace() {
    trace = false;
  }

}
