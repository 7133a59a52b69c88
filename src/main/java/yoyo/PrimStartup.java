/*
 * Loads the localized command and error bundles and binds the primitives of the listed classes
 * into a global YoYoObject. initClasses runs dload on a fixed list of class names. dload
 * instantiates each class through YoYoMethods and pairs the names from methodList and infixList
 * with its declared methods by reflection. Each pairing becomes a Primitive defined on the global
 * object under its localized name, which is why getYoYoCommandsBundle must work before any class
 * is loaded.
 */
package yoyo;

import java.lang.reflect.Method;
import java.util.ResourceBundle;

public class PrimStartup implements YoYoMethods {
	public static ResourceBundle yoyoCommandsBundle;
	public static ResourceBundle yoyoErrorsBundle;

	/**
	 * Loaded once for YoYo.language and cached; later changes of the language take effect only
	 * through reGetYoYoCommandsBundle.
	 */
	public static ResourceBundle getYoYoCommandsBundle() {
		if (PrimStartup.yoyoCommandsBundle == null) 
			PrimStartup.yoyoCommandsBundle=ResourceBundle.getBundle("yoyo.YoYoCommands",YoYo.language);
		return PrimStartup.yoyoCommandsBundle;
	}
	/**
	 * Reloads unconditionally, replacing the cached bundle with one for the current YoYo.language.
	 */
	public static ResourceBundle reGetYoYoCommandsBundle() {
		PrimStartup.yoyoCommandsBundle=ResourceBundle.getBundle("yoyo.YoYoCommands",YoYo.language);
		return PrimStartup.yoyoCommandsBundle;
	}
	public static ResourceBundle getYoYoErrorsBundle() {
		if (PrimStartup.yoyoErrorsBundle == null) 
			PrimStartup.yoyoErrorsBundle=ResourceBundle.getBundle("yoyo.YoYoErrors",YoYo.language);
		return PrimStartup.yoyoErrorsBundle;
	}
	public static ResourceBundle reGetYoYoErrorsBundle() {
		PrimStartup.yoyoErrorsBundle=ResourceBundle.getBundle("yoyo.YoYoErrors",YoYo.language);
		return PrimStartup.yoyoErrorsBundle;
	}
	
	/**
	 * All loads share one try block, so a LogoError from one class prints its message and leaves
	 * every later class in the list unloaded.
	 */
	public static void initClasses(YoYoObject o) {
		try {
			dload("yoyo.PrimStartup",o);
			dload("yoyo.Primitives",o);
			dload("yoyo.PrimMath",o);
			dload("yoyo.PrimList",o);
			dload("yoyo.PrimControl",o);
			dload("yoyo.PrimVar",o);
			dload("yoyo.PrimObject",o);
			dload("yoyo.PrimFile",o);
			dload("yoyo.PrimTCP",o);
			dload("yoyo.StringParser",o);			
		}
		catch (LogoError e) { System.out.println(e.getLocalizedMessage()); }
	}

	public String[] methodList() {
		ResourceBundle yoyoCB=PrimStartup.getYoYoCommandsBundle();
		return new String[] {
			yoyoCB.getString("primstartup_dload"), "prim_dload",
			yoyoCB.getString("primstartup_set_listener_function"), "prim_setlistenerfunc",
		};
	}
	public String[] infixList() {
		return null;
	}
	public void prePrimCall(Primitive p, Object[] args, Context c) {}
	public void postPrimCall(Primitive p, Context c) {}

	public static Object prim_dload(Object o1, Context c) {
		dload(YoYo.aString(c,o1),c.getGlobalObj());
		return null;
	}
	// Binds each (name, method) pair and each (operator, method, priority) triple of the class as a primitive
	static void dload(String name, YoYoObject globalobj) {
		Class c1 = null;
		String[] methods = null;
		String[] infixes = null;
		YoYoMethods instance = null;
		try {
			c1 = Class.forName(name);
		} catch (Exception e) {e.printStackTrace(); }
		// A failed Class.forName is only printed, so this check turns it into a LogoError.
		if (c1 == null) LogoError.error("Missing or Invalid Yoyo Class File: "+name);
		try {
			// Needs a no-argument constructor; failure to create the instance or a cast failure is
			// reported as a class with no YoYo methods.
			instance = (YoYoMethods) c1.newInstance();
			methods = instance.methodList();
			infixes = instance.infixList();
		} catch (Exception e) {e.printStackTrace(); LogoError.error("Class "+name+" has no YoYo methods inside.");}
		Method[] mlist = null;
		try { mlist = c1.getDeclaredMethods(); } catch (SecurityException e) {e.printStackTrace();System.out.println("Security Managers suck. You can't run YoYo here.");}
		if (methods != null) {
			for (int i = 0; i < methods.length; i += 2) {
				for (int j = 0; j < mlist.length; j++) {
					// Matching ignores case, and every declared method whose name matches is bound
					// in turn under the same symbol.
					if (mlist[j].getName().equalsIgnoreCase(methods[i + 1])) {						
						globalobj.defineValue(Symbol.lookup(methods[i]), new Primitive(methods[i], mlist[j],instance));
					}
				}
			}
		}
		if (infixes != null) {
			for (int i = 0; i < infixes.length; i += 3) {
				for (int j = 0; j < mlist.length; j++) {
					if (mlist[j].getName().equalsIgnoreCase(infixes[i + 1])) {						
						try {
							// The priority string is parsed here; a NumberFormatException skips
							// just that method match.
							int prio = Integer.parseInt(infixes[i + 2]);
							globalobj.defineValue(Symbol.lookup(infixes[i]), new Primitive(infixes[i], mlist[j],prio,instance));
						} catch (NumberFormatException ne) {
							continue;
						}
					}
				}
				
			}
		}
	}
	/**
	 * Does nothing unless the calling context belongs to a Listener or a JListener.
	 */
	public static void prim_setlistenerfunc(Object o1, Context c) {
		if (c.caller instanceof Listener) 
			((Listener) c.caller).setFormatInput(aUfun(c,o1));
		else if (c.caller instanceof JListener)
			((JListener) c.caller).setFormatInput(aUfun(c,o1));
	}
	/**
	 * Passes a Ufun through unchanged and reports anything else as NOT_PROCEDURE, with the value
	 * printed by YoYo.printToString.
	 */
	public static Ufun aUfun(Context c, Object o1) {
		if (o1 instanceof Ufun) return (Ufun) o1;
		LogoError.error(YoYo.printToString(o1)+LogoError.NOT_PROCEDURE,c);
		return null;
	}
}
