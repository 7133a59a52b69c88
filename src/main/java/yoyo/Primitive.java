/*
 * Wraps a Java Method as a callable Function. A YoYo primitive is a static method whose last
 * parameter is the Context and is invoked with a null receiver; a native primitive is invoked on
 * nativeobj without a Context parameter. getArgArray supplies an argument array of the right size,
 * and run puts the Context in its last slot, converts symtrue and symfalse to Boolean for native
 * calls, invokes the method, translates exceptions, and then releases the array.
 */
package yoyo;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public class Primitive implements Function, Serializable {

  String name="";
  Symbol symname;
  Method method;
  int nargs; // not including the trailing Context parameter
  Object[] emptyarglist;
  boolean trace = false;
  static Vector tracedFuncs = new Vector();
  boolean yoyoprimp=true;
  Object nativeobj=null;

  YoYoMethods definingClass;

  public Primitive(String name, Method method, YoYoMethods definingClass) {
    super();
    this.name=name;
    symname=Symbol.lookup(name);
    // Registers itself on the symbol so the name resolves to this primitive; the native
    // constructor does not register.
    symname.primitive = this;
    this.method=method;
    this.definingClass=definingClass;
    nargs=method.getParameterTypes().length-1; // last parameter is the Context
    // A zero-argument primitive keeps one shared array whose only slot will hold the Context.
    if (nargs==0) emptyarglist= new Object[1];
  }

  public Primitive(String name, Method method, Object nativeobj) {
    super();
    this.name = name;
    if (nativeobj!=null) {
      this.yoyoprimp=false;
      this.nativeobj=nativeobj;
    }
    symname=Symbol.lookup(name);
    this.method=method;
    // A YoYo method (Object, Context) gives nargs 1; a native method with two parameters gives
    // nargs 2.
    nargs=method.getParameterTypes().length-(yoyoprimp ? 1:0);
    // native methods take no trailing Context parameter
    if (nargs==0) emptyarglist= new Object[(yoyoprimp ? 1:0)];
  }

  /**
   * Takes nargs as given and builds no emptyarglist; a negative nargs makes getArgArray hand out a
   * 3-slot array.
   */
  public Primitive(String name, Method method, int nargs, YoYoMethods definingClass) {
    super();
    this.name=name;
    symname=Symbol.lookup(name);
    symname.primitive = this;
    this.method=method;
    this.definingClass=definingClass;
    this.nargs=nargs;
  }

  public Symbol getName() {
    return symname;
  }

  public int getNargs() {
    return nargs;
  }

  public Object[] getArgArray(Context c) {
    if (nargs>0) {
      return Pool.getArray(nargs+(yoyoprimp ? 1:0),c);
    } else if (nargs==0) {
      // The shared array is used only when there is a single context; with more contexts each call
      // gets a pooled array, because run writes the Context into that slot.
      if (c.ub.numContexts()==1) {
	return emptyarglist;
      } else {
	return Pool.getArray((yoyoprimp ? 1:0),c);
      }
    } else { // with variable number of arguments
      return Pool.getArray(3,c);
    }
  }

  public Object run(Object[] args,Context c) {
    if (trace) c.traceEnter(name,args);
    Object result=null;
    Throwable stuff;
    if (yoyoprimp) {
      args[args.length-1]=c;
    }
    try {
      if (!yoyoprimp) {
	// convert symtrue to true etc.
	for (int i=0; i<args.length; i++) {
	  if (args[i]==YoYo.symtrue) {
	    args[i]=Boolean.TRUE;
	  } else if (args[i]==YoYo.symfalse) {
	    args[i]=Boolean.FALSE;
	  }
	}
      }
      if (definingClass!=null) definingClass.prePrimCall(this, args, c);
      result=method.invoke((yoyoprimp ? null:nativeobj),args);
      return result;
    } catch (IllegalAccessException e) {
      LogoError.error("you forgot to make "+toString()+"public", c);
    } catch (InvocationTargetException ite) {
      stuff=ite.getTargetException();
      // LogoError and Stop thrown by the method are rethrown unchanged so they keep propagating;
      // any other exception is printed and reported as a LogoError.
      if (stuff instanceof LogoError) {
	if (trace) c.traceThrow(name, stuff);
	throw (LogoError)stuff;
      }
      if (stuff instanceof Stop) {
	throw ((Stop)stuff);
      }
      if (trace) c.traceThrow(name, stuff);
      stuff.printStackTrace(c.err);
      LogoError.error(stuff.toString(),c);
    } finally {
      // Runs after a return as well. The shared array is never pooled; its Context slot is cleared
      // instead, and every other array goes back to the Pool.
      if (args == emptyarglist) { if (yoyoprimp) args[0]=null;
      } else Pool.dropArray(args, c);
      if (trace) c.traceExit(name, result);
      if (definingClass!=null) definingClass.postPrimCall(this, c);
    }
    return null;
  }

  public void trace() { trace=true; }

  public void untrace() { trace=false; }

  public String toString() {
    return "<Primitive: "+(!yoyoprimp ? nativeobj.getClass().getName()+".":"")+name+">";
  }

}
