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

  public void prePrimCall(Primitive fun, Object[] args, Context ub) {}

  public void postPrimCall(Primitive fun, Context ub) {}

  public static void prim_set(Context ub) {
    Object nextobj = ub.ilistNext();
    if (nextobj instanceof LocalRef) {
      ub.locals.setValue((LocalRef)nextobj, YoYo.evalOneFromHere(ub));
      return;
    }
    // first set up sym and var
    Sym sym = YoYo.aSym(ub, nextobj);
    if (ub.ilistPeek()==null) LogoError.error(LogoError.TOO_FEW_REPORTERS+" "+PrimStartup.getYoYoCommandsBundle().getString("primvar_set"), ub);
    if (sym instanceof CompoundSymbol) {
      prim_set_record((CompoundSymbol)sym, ub); return; }
    Symbol var = (Symbol)sym;
    // decide which YoYoObject to store in, and store it.
    if (ub.locals.boundp(var)) {
      int varindex = ub.locals.index(var);
      LocalRef varref = new LocalRef(varindex, var);
      ub.setPrev(varref);
      ub.locals.setValue(varref, YoYo.evalOneFromHere(ub));
      return;
    }
    Object val=YoYo.evalOneFromHere(ub);
    if (ub.objenv.boundp(var)) { ub.objenv.setValue(var, val); return; }
    if (ub.ufunenv!=ub.objenv && ub.ufunenv.boundp(var)) { ub.ufunenv.setValue(var, val); return; }
    ub.getGlobalObj().setValue(var, val); return;
  }

  public static void prim_set_record(CompoundSymbol sym, Context ub) {
    Object val = YoYo.evalOneFromHere(ub);
    Closure closure = YoYo.evalCompound(sym, ub);
    if (closure.object instanceof YoYoObject) {
      YoYoObject obj=(YoYoObject)closure.object;
      Object elem=closure.last;
      if (elem instanceof String) elem = Symbol.lookup((String)elem);
      if (elem instanceof Symbol) obj.setValue((Symbol)elem, val);
      if (elem instanceof Ilist) {
	obj.setValue(YoYo.aSymbol(ub, YoYo.evalOne((Ilist)elem, ub)), val);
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
	    cls.getField(YoYo.aSymbol(ub, YoYo.evalOne((Ilist)elem, ub)).name);
	}
      } catch (NoSuchFieldException nsfe) {}
      if (field==null) LogoError.error("no such field of object type "+cls.getName(),ub);
      try {
	field.set(obj, val);
      } catch ( IllegalAccessException iae) {
	LogoError.error("you forgot to make "+field.toString()+"public", ub);
      }
    }
  }

  public static void prim_unset(Context ub) {
    Object nextobj = ub.ilistNext();
    if (nextobj instanceof LocalRef) {
      ub.locals.undefineVar((LocalRef)nextobj);
      return;
    }
    Sym sym = YoYo.aSym(ub, nextobj);
    if (sym instanceof CompoundSymbol) {
      prim_unset_record((CompoundSymbol)sym, ub); return; }
    Symbol var = (Symbol)sym;
    // decide which YoYoObject holds the variable, and undefine it there.
    if (ub.locals.boundp(var)) {
      int varindex = ub.locals.index(var);
      LocalRef varref = new LocalRef(varindex, var);
      ub.setPrev(varref);
      ub.locals.undefineVar(varref);
      return;
    }
    if (ub.objenv.boundp(var)) { ub.objenv.undefineValue(var); return; }
    if (ub.ufunenv!=ub.objenv && ub.ufunenv.boundp(var)) {
      ub.ufunenv.undefineValue(var); return; }
    ub.getGlobalObj().undefineValue(var); return;
  }

  public static void prim_unset_record(CompoundSymbol sym, Context ub) {
    Closure closure = YoYo.evalCompound(sym, ub);
    if (closure.object instanceof YoYoObject) {
      YoYoObject obj=(YoYoObject)closure.object;
      Object elem=closure.last;
      if (elem instanceof String) elem = Symbol.lookup((String)elem);
      if (elem instanceof Symbol) obj.undefineValue((Symbol)elem);
      if (elem instanceof Ilist) {
	obj.undefineValue(YoYo.aSymbol(ub, YoYo.evalOne((Ilist)elem, ub)));
      }
    } else {
      LogoError.error("can't undefine a java field",ub);
    }
  }

  public static Object prim_typeof(Object val, Context ub) {
    if (val instanceof Number) return "number";
    if (val instanceof Sym || val instanceof LocalRef) {
      if (val==YoYo.symtrue || val==YoYo.symfalse) {
	return "boolean";
      } else {
	return "symbol";
      }
    } else if (val instanceof String) {
      return "string";
    } else if (val instanceof YoYoObject) {
      return ((YoYoObject)val).lookupValue(Symbol.lookup("type"));
    } else if (val instanceof Object[]) {
      return "list";
    } else if (val instanceof Ilist) {
      return "paren-expression";
    } else {
      return val.getClass().getName();
    }
  }

  public static Object prim_valueof(Object sym, Context ub) {
    if (sym instanceof String) {
      Object res=YoYo.lookupSymbol
	(YoYo.aSym(ub, Reader.read(YoYo.aString(ub, sym))[0]), ub);
      if (res==null)
	LogoError.error(LogoError.I_DONT_KNOW_HOW+YoYo.printToString(sym), ub);
      return res;
    } else {
      return sym;
    }
  }

  public static Object prim_boundp(Object sym, Context ub) {
    Sym var = YoYo.aSym(ub, Reader.read(YoYo.aString(ub, sym))[0]);
    try {
      Object res=YoYo.lookupSymbol(var, ub);
      if (res==null) return YoYo.symfalse;
      else return YoYo.symtrue;
    } catch (LogoError e) {
      return YoYo.symfalse;
    }
  }

  public static Object prim_getprops(Context ub) {
    Properties props = System.getProperties();
    Object[] res=new Object[props.size()];
    int i=0;
    for (Enumeration e = props.propertyNames() ; e.hasMoreElements() ;) {
      String key = (String)e.nextElement();
      res[i++] = new Object[]{key, props.getProperty(key)};
    }
    return res;
  }

  public static Object prim_getprop(Object key, Context ub) {
    String propval = System.getProperties().getProperty(YoYo.aString(ub, key));
    if (propval!=null) return propval;
    return YoYo.symfalse;
  }

  public static Object prim_getparam(Object key, Context ub) {
    String paramval = YoYo.applet == null ? null : YoYo.applet.getParameter(YoYo.aString(ub, key));
    if (paramval!=null) return paramval;
    return YoYo.symfalse;
  }

  public static Object prim_weakref(Object sym, Context ub) {
    return newWeakReference(sym);
  }

  public static Object prim_deref(Object sym, Context ub) {
    return aWeakReference(sym, ub);
  }

  public static Object prim_weakrefp(Object sym, Context ub) {
    return YoYo.truefalse(weakReferencep(sym));
  }

  public static Object prim_let(Object pairList, Context ub) {
    Object[] pairs=YoYo.aList(ub, pairList);
    Object[] oldilist = ub.ilist;
    int oldilistposptr=ub.ilistposptr;
    try {
      for (int i=0; i<pairs.length; i++) {
	Object[] pair = YoYo.aList(ub, pairs[i]);
	if (pair.length<2) LogoError.error(LogoError.TOO_FEW_REPORTERS+PrimStartup.getYoYoCommandsBundle().getString("primvar_let"), ub);
	ub.ilist = pair;
	ub.ilistposptr=0;
	Object next=ub.ilistNext();
	if (next instanceof LocalRef) {
	  ub.locals.setValue((LocalRef)next, YoYo.evalOneFromHere(ub));
	  continue;
	}
	Symbol sym=YoYo.aSymbol(ub, next);
	int index;
	if (ub.locals.boundp(sym)) index=ub.locals.index(sym);
	else index=ub.locals.defineVar(sym);
	LocalRef ref=new LocalRef(index, sym);
	ub.setPrev(ref);
	ub.locals.setValue(ref, YoYo.evalOneFromHere(ub));
      }
    } finally {
      ub.ilist=oldilist;
      ub.ilistposptr=oldilistposptr;
    }
    return null;
  }

  public static Object prim_dlet(Object pairList, Context ub) {
    Object[] pairs=YoYo.aList(ub, pairList);
    if (ub.savedynamics==null) ub.savedynamics=new Vector();
    Object[] oldilist = ub.ilist;
    int oldilistposptr=ub.ilistposptr;
    try {
      ub.ilist = pairs;
      ub.ilistposptr=0;
      while(ub.ilistPeek()!=null) {
	Symbol sym=YoYo.aSymbol(ub, ub.ilistNext());
	if (ub.ilistPeek()==null) LogoError.error(LogoError.TOO_FEW_REPORTERS+PrimStartup.getYoYoCommandsBundle().getString("primvar_dlet"), ub);
	Object val=YoYo.evalOneFromHere(ub);
	ub.savedynamics.addElement(sym);
	ub.savedynamics.addElement(ub.objenv.lookupValue(sym));
	ub.objenv.defineValue(sym, val);
      }
    } finally {
      ub.ilist=oldilist;
      ub.ilistposptr=oldilistposptr;
    }
    return null;
  }

  static Class objectClass;

  static Object newWeakReference(Object stuff) {
    try {
      return
	Class.forName("java.lang.ref.WeakReference").getConstructor
	(new Class[]{objectClass==null ? (objectClass=classForName("java.lang.Object")) : objectClass}).newInstance(new Object[]{stuff});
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

  public static Object aWeakReference(Object ref, Context ub) {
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
    LogoError.error(YoYo.printToString(ref)+LogoError.NOT_WEAK, ub);
    return null;
  }

  static Class classForName(String clzzname) {
    try {
      return Class.forName(clzzname);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
    }
  }

}
