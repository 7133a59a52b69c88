/*
 * Implements the variable primitives: assignment and removal of variables, type and value queries,
 * local and dynamic binding, system-property and applet-parameter lookup, and weak references.
 * Assignment and removal search scopes in a fixed order: Context locals, then the object
 * environment, then the user-function environment, and finally the global object. A compound name
 * is resolved to a Closure whose object and last member select either a slot of a YoYoObject or a
 * public Java field. prim_let and prim_dlet temporarily point the Context's instruction list at
 * their pair list so the evaluator reads values from it, then restore the caller's position. Weak
 * references are created and dereferenced through reflection on java.lang.ref.WeakReference.
 */
package yoyo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

public class PrimVar implements YoYoMethods {

  public String[] methodList() {
    ResourceBundle bun= PrimStartup.getYoYoCommandsBundle();
    return new String[]{
      bun.getString("primvar_set"), "prim_set",
      bun.getString("primvar_unset"), "prim_unset",
      bun.getString("primvar_type_of"), "prim_typeof",
      bun.getString("primvar_value_of"), "prim_valueof",
      bun.getString("primvar_boundp"), "prim_boundp",
      bun.getString("primvar_let"), "prim_let",
      bun.getString("primvar_dlet"), "prim_dlet",
      bun.getString("primvar_get_properties"), "prim_getprops",
      bun.getString("primvar_get_property"), "prim_getprop",
      bun.getString("primvar_get_parameter"), "prim_getparam",
      bun.getString("primvar_weak_reference"), "prim_weakref",
      bun.getString("primvar_dereference"), "prim_deref",
      bun.getString("primvar_weak_referencep"), "prim_weakrefp"
    };
  }

  public String[] infixList() { return null; }

  public void prePrimCall(Primitive fun, Object[] args, Context c) {}

  public void postPrimCall(Primitive fun, Context c) {}

  /**
   * Reads its operands straight from the instruction list, so the variable name is taken
   * unevaluated and only the value expression after it is evaluated.
   */
  public static void prim_set(Context c) {
    Object nextobj = c.ilistNext();
    // A name already resolved to a LocalRef is assigned directly in the locals without a scope
    // search.
    if (nextobj instanceof LocalRef) {
      c.locals.setValue((LocalRef)nextobj, YoYo.evalOneFromHere(c));
      return;
    }
    // first set up sym and var
    Sym sym = YoYo.aSym(c, nextobj);
    // Signals an error when nothing follows the name, so there is no value to assign.
    if (c.ilistPeek()==null) LogoError.error(LogoError.TOO_FEW_REPORTERS+" "+PrimStartup.getYoYoCommandsBundle().getString("primvar_set"), c);
    if (sym instanceof CompoundSymbol) {
      prim_set_record((CompoundSymbol)sym, c); return; }
    Symbol var = (Symbol)sym;
    // decide which YoYoObject to store in, and store it.
    if (c.locals.boundp(var)) {
      int varindex = c.locals.index(var);
      LocalRef varref = new LocalRef(varindex, var);
      c.setPrev(varref);
      c.locals.setValue(varref, YoYo.evalOneFromHere(c));
      return;
    }
    // For the non-local cases, the value is evaluated once, before any environment is searched.
    Object val=YoYo.evalOneFromHere(c);
    if (c.objenv.boundp(var)) { c.objenv.setValue(var, val); return; }
    // The user-function environment is checked only when it is a different object from objenv, so
    // the same environment is not tested twice.
    if (c.ufunenv!=c.objenv && c.ufunenv.boundp(var)) { c.ufunenv.setValue(var, val); return; }
    // A name bound in none of the scopes is created in the global object.
    c.getGlobalObj().setValue(var, val); return;
  }

  public static void prim_set_record(CompoundSymbol sym, Context c) {
    // The value is evaluated before the compound name is resolved into its target object and final
    // member.
    Object val = YoYo.evalOneFromHere(c);
    Closure closure = YoYo.evalCompound(sym, c);
    if (closure.object instanceof YoYoObject) {
      YoYoObject obj=(YoYoObject)closure.object;
      Object elem=closure.last;
      // A member given as a String is converted to its Symbol; a member given as an Ilist is
      // evaluated and its result must be a symbol.
      if (elem instanceof String) elem = Symbol.lookup((String)elem);
      if (elem instanceof Symbol) obj.setValue((Symbol)elem, val);
      if (elem instanceof Ilist) {
	obj.setValue(YoYo.aSymbol(c, YoYo.evalOne(elem, c)), val);
      }
    } else {
      Object obj=closure.object;
      Object elem=closure.last;
      if (elem instanceof String) elem = Symbol.lookup((String)elem);
      Class cls = obj.getClass();
      Field field=null;
      try {
	if (elem instanceof Symbol) {
	  field =
	    cls.getField(((Symbol)elem).name);
	} else if (elem instanceof Ilist) {
	  field =
	    cls.getField(YoYo.aSymbol(c, YoYo.evalOne(elem, c)).name);
	}
      } catch (NoSuchFieldException nsfe) {}
      // field stays null when the class has no public field of that name, or when the member is
      // neither a Symbol nor an Ilist.
      if (field==null) LogoError.error("no such field of object type "+cls.getName(),c);
      try {
	// Reflection checks the value's type, so a mismatch throws IllegalArgumentException, which
	// this method does not catch.
	field.set(obj, val);
      } catch ( IllegalAccessException iae) {
	LogoError.error("you forgot to make "+field.toString()+"public", c);
      }
    }
  }

  /**
   * Uses the same scope order as prim_set, but removes the binding instead of assigning it.
   */
  public static void prim_unset(Context c) {
    Object nextobj = c.ilistNext();
    if (nextobj instanceof LocalRef) {
      c.locals.undefineVar((LocalRef)nextobj);
      return;
    }
    Sym sym = YoYo.aSym(c, nextobj);
    if (sym instanceof CompoundSymbol) {
      prim_unset_record((CompoundSymbol)sym, c); return; }
    Symbol var = (Symbol)sym;
    // decide which YoYoObject holds the variable, and undefine it there.
    if (c.locals.boundp(var)) {
      int varindex = c.locals.index(var);
      LocalRef varref = new LocalRef(varindex, var);
      c.setPrev(varref);
      c.locals.undefineVar(varref);
      return;
    }
    if (c.objenv.boundp(var)) { c.objenv.undefineValue(var); return; }
    if (c.ufunenv!=c.objenv && c.ufunenv.boundp(var)) {
      c.ufunenv.undefineValue(var); return; }
    // Without a binding in any other scope, removal is attempted on the global object.
    c.getGlobalObj().undefineValue(var); return;
  }

  public static void prim_unset_record(CompoundSymbol sym, Context c) {
    Closure closure = YoYo.evalCompound(sym, c);
    if (closure.object instanceof YoYoObject) {
      YoYoObject obj=(YoYoObject)closure.object;
      Object elem=closure.last;
      if (elem instanceof String) elem = Symbol.lookup((String)elem);
      if (elem instanceof Symbol) obj.undefineValue((Symbol)elem);
      if (elem instanceof Ilist) {
	obj.undefineValue(YoYo.aSymbol(c, YoYo.evalOne(elem, c)));
      }
    } else {
      // Only YoYoObject slots can be removed; a Java field cannot be undefined.
      LogoError.error("can't undefine a java field",c);
    }
  }

  public static Object prim_typeof(Object val, Context c) {
    if (val instanceof Number) return "number";
    if (val instanceof Sym || val instanceof LocalRef) {
      // symtrue and symfalse are Syms, so they are checked before the general symbol case to
      // report "boolean".
      if (val==YoYo.symtrue || val==YoYo.symfalse) {
	return "boolean";
      } else {
	return "symbol";
      }
    } else if (val instanceof String) {
      return "string";
    } else if (val instanceof YoYoObject) {
      // A YoYoObject reports its own "type" slot rather than a fixed name.
      return ((YoYoObject)val).lookupValue(Symbol.lookup("type"));
    } else if (val instanceof Object[]) {
      return "list";
    } else if (val instanceof Ilist) {
      return "paren-expression";
    } else {
      // Any other value reports its Java class name, for example "java.lang.Boolean".
      return val.getClass().getName();
    }
  }

  public static Object prim_valueof(Object sym, Context c) {
    if (sym instanceof String) {
      // A string is parsed with Reader.read, its first element is taken as the name, and that name
      // is looked up in the Context; non-string values are returned unchanged, so a number is its
      // own value.
      Object res=YoYo.lookupSymbol
	(YoYo.aSym(c, Reader.read(YoYo.aString(c, sym))[0]), c);
      if (res==null)
	LogoError.error(LogoError.I_DONT_KNOW_HOW+YoYo.printToString(sym), c);
      return res;
    } else {
      return sym;
    }
  }

  public static Object prim_boundp(Object sym, Context c) {
    // Parsing errors from aString or Reader.read occur outside the try, so they still propagate;
    // only a LogoError from the lookup counts as unbound.
    Sym var = YoYo.aSym(c, Reader.read(YoYo.aString(c, sym))[0]);
    try {
      Object res=YoYo.lookupSymbol(var, c);
      if (res==null) return YoYo.symfalse;
      else return YoYo.symtrue;
    } catch (LogoError e) {
      return YoYo.symfalse;
    }
  }

  public static Object prim_getprops(Context c) {
    Properties props = System.getProperties();
    Object[] res=new Object[props.size()];
    int i=0;
    for (Enumeration e = props.propertyNames() ; e.hasMoreElements() ;) {
      String key = (String)e.nextElement();
      // Each property becomes a two-element list of key and value; the array is sized from
      // props.size() before enumeration.
      res[i++] = new Object[]{key, props.getProperty(key)};
    }
    return res;
  }

  public static Object prim_getprop(Object key, Context c) {
    String propval = System.getProperties().getProperty(YoYo.aString(c, key));
    if (propval!=null) return propval;
    return YoYo.symfalse;
  }

  public static Object prim_getparam(Object key, Context c) {
    // With no applet, every parameter lookup reports symfalse.
    String paramval = YoYo.applet == null ? null : YoYo.applet.getParameter(YoYo.aString(c, key));
    if (paramval!=null) return paramval;
    return YoYo.symfalse;
  }

  public static Object prim_weakref(Object sym, Context c) {
    return newWeakReference(sym);
  }

  public static Object prim_deref(Object sym, Context c) {
    return aWeakReference(sym, c);
  }

  public static Object prim_weakrefp(Object sym, Context c) {
    return YoYo.truefalse(weakReferencep(sym));
  }

  /**
   * Takes a list of pairs, each a name followed by an expression, for example [[x 1] [y 2]]. A
   * name that is already local reuses its slot; otherwise defineVar creates a new slot. Only the
   * first expression after each name is evaluated.
   */
  public static Object prim_let(Object pairList, Context c) {
    Object[] pairs=YoYo.aList(c, pairList);
    Object[] oldilist = c.ilist;
    int oldilistposptr=c.ilistposptr;
    try {
      for (int i=0; i<pairs.length; i++) {
	Object[] pair = YoYo.aList(c, pairs[i]);
	if (pair.length<2) LogoError.error(LogoError.TOO_FEW_REPORTERS+PrimStartup.getYoYoCommandsBundle().getString("primvar_let"), c);
	// The pair becomes the current instruction list so that ilistNext yields the name and
	// evalOneFromHere evaluates the expression after it.
	c.ilist = pair;
	c.ilistposptr=0;
	Object next=c.ilistNext();
	if (next instanceof LocalRef) {
	  c.locals.setValue((LocalRef)next, YoYo.evalOneFromHere(c));
	  continue;
	}
	Symbol sym=YoYo.aSymbol(c, next);
	int index;
	if (c.locals.boundp(sym)) index=c.locals.index(sym);
	else index=c.locals.defineVar(sym);
	LocalRef ref=new LocalRef(index, sym);
	c.setPrev(ref);
	c.locals.setValue(ref, YoYo.evalOneFromHere(c));
      }
    } finally {
      // The finally block restores the caller's instruction list and position even when evaluation
      // raises an error.
      c.ilist=oldilist;
      c.ilistposptr=oldilistposptr;
    }
    return null;
  }

  /**
   * Takes a flat list alternating names and expressions, for example [x 1 y 2], which binds x and
   * then y in the object environment.
   */
  public static Object prim_dlet(Object pairList, Context c) {
    Object[] pairs=YoYo.aList(c, pairList);
    if (c.savedynamics==null) c.savedynamics=new Vector();
    Object[] oldilist = c.ilist;
    int oldilistposptr=c.ilistposptr;
    try {
      c.ilist = pairs;
      c.ilistposptr=0;
      while(c.ilistPeek()!=null) {
	Symbol sym=YoYo.aSymbol(c, c.ilistNext());
	if (c.ilistPeek()==null) LogoError.error(LogoError.TOO_FEW_REPORTERS+PrimStartup.getYoYoCommandsBundle().getString("primvar_dlet"), c);
	Object val=YoYo.evalOneFromHere(c);
	// Before each rebinding, the symbol and its previous objenv value are appended to savedynamics
	// as a pair.
	c.savedynamics.addElement(sym);
	c.savedynamics.addElement(c.objenv.lookupValue(sym));
	c.objenv.defineValue(sym, val);
      }
    } finally {
      c.ilist=oldilist;
      c.ilistposptr=oldilistposptr;
    }
    return null;
  }

  /**
   * Builds a WeakReference through reflection; if any reflective step fails, the object itself is
   * returned unwrapped, and weakReferencep then reports false for it.
   */
  static Object newWeakReference(Object stuff) {
    try {
      return
	Class.forName("java.lang.ref.WeakReference").getConstructor
	(new Class[]{Object.class}).newInstance(new Object[]{stuff});
    } catch (ClassNotFoundException e) {
      return stuff;
    } catch(NoSuchMethodException nsme) {
      return stuff;
    } catch(IllegalAccessException ile) {
      return stuff;
    } catch(IllegalArgumentException iae) {
      return stuff;
    } catch(InstantiationException iae) {
      return stuff;
    } catch(InvocationTargetException ite) {
      return stuff;
    }
  }

  static boolean weakReferencep(Object ref) {
    try {
      if (ref==null) return false;
      else return Class.forName("java.lang.ref.WeakReference").isAssignableFrom(ref.getClass());
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  /**
   * Returns the referent of a WeakReference, or symfalse once the referent has been cleared; null
   * and any non-weak value are reported as NOT_WEAK errors.
   */
  public static Object aWeakReference(Object ref, Context c) {
    try {
      if (ref!=null) {
	Class clzz = Class.forName("java.lang.ref.WeakReference");
	if (clzz.isAssignableFrom(ref.getClass())) {
	  Method mth = clzz.getMethod("get",new Class[]{});
	  Object restmp = mth.invoke(ref,new Object[]{});
	  if (restmp!=null) return restmp;
	  else return YoYo.symfalse;
	}
      }
    } catch (ClassNotFoundException e) {
    } catch(NoSuchMethodException nsme) {
    } catch(IllegalAccessException ile) {
    } catch(IllegalArgumentException iae) {
    } catch(InvocationTargetException ite) {
    } catch(NullPointerException npe) {
    }
    LogoError.error(YoYo.printToString(ref)+LogoError.NOT_WEAK, c);
    return null;
  }

}
