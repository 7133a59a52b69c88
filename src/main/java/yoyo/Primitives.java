package yoyo;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

/**
   Implement general YoYo primitives.
 **/
public class Primitives implements YoYoMethods {
  /**
   * Returns pairs: the localized command name from the bundle, then the Java method that
   * implements it. Both "print" and "show" map to prim_print.
   */
  public String[] methodList() {
    ResourceBundle rb = PrimStartup.getYoYoCommandsBundle();
    return new String[] {
      rb.getString("primitives_print"),         "prim_print",
      rb.getString("primitives_show"),          "prim_print",
      rb.getString("primitives_type"),          "prim_type",
      rb.getString("primitives_resett"),        "prim_resett",
      rb.getString("primitives_timer"),         "prim_timer",
      rb.getString("primitives_freememory"),    "prim_freememory",
      rb.getString("primitives_not"),           "prim_not",
      rb.getString("primitives_ignore"),        "prim_ignore",
      rb.getString("primitives_system_quit"),   "prim_system_quit",
      rb.getString("primitives_symbolp"),       "prim_symbolp",
      rb.getString("primitives_booleanp"),      "prim_booleanp",
      rb.getString("primitives_colon"),         "prim_delay",
      rb.getString("primitives_lambda"),        "prim_lambda",
      rb.getString("primitives_to_string"),     "prim_to_string",
      rb.getString("primitives_unquote"),       "prim_unquote",
      rb.getString("primitives_ilistp"),        "prim_ilistp",
      rb.getString("primitives_ilist_to_list"), "prim_ilisttolist",
      rb.getString("primitives_list_to_ilist"), "prim_listtoilist",
      rb.getString("primitives_ascii_to_integer"),  "prim_a2i",
      rb.getString("primitives_integer_to_ascii"),  "prim_i2a",
      rb.getString("primitives_trace"),         "prim_trace",
      rb.getString("primitives_untrace"),       "prim_untrace",
      rb.getString("primitives_get_string"),    "prim_get_string",
      rb.getString("primitives_untrace_all"),   "prim_untrace_all",
      rb.getString("primitives_load_sound"),    "prim_load_sound",
      rb.getString("primitives_setup_sound"),   "prim_setup_sound",
      rb.getString("primitives_play_sound"),    "prim_play_sound",
      rb.getString("primitives_stop_sound"),    "prim_stop_sound",
      rb.getString("primitives_system_os"),     "prim_system_os",
      rb.getString("primitives_system_appletp"), "prim_system_appletp",
      rb.getString("primitives_system_language"), "prim_system_language",
      rb.getString("primitives_system_locale"), "prim_system_locale",
      rb.getString("primitives_system_print"),  "prim_system_print",
      rb.getString("primitives_system_type"),   "prim_system_type"
    };
  }
    
  /**
   * This class declares no infix names.
   */
  public String[] infixList() {
    return null;
  }
    
  public void prePrimCall(Primitive p, Object[] args, Context c) {
  }
    
    
  public void postPrimCall(Primitive p, Context c) {
  }
    
  /**
     Print to output of the current context.
  **/
  public static void prim_print(Object x, Context c) {
    c.out.println(YoYo.printToString(x));
  }
    
  /**
     Type to output of the current context.
  **/
  public static void prim_type(Object x, Context c) {
    c.out.print(YoYo.printToString(x));
  }

  /**
     Print to system.out
  **/
  public static void prim_system_print(Object x, Context c) {
    System.out.println(YoYo.printToString(x));
  }
    
  /**
     Type to system.out
  **/
  public static void prim_system_type(Object x, Context c) {
    System.out.print(YoYo.printToString(x));
  }
    
    
  /**
     Return whether or not an object is a symbol.
  **/
  public static Object prim_symbolp(Object x, Context c) {
    if (x instanceof Sym || x instanceof LocalRef)
      return YoYo.symtrue;
    else 
      return YoYo.symfalse;
  }
    
  /**
     Return whether or not an object is a boolean.
  **/
  public static Object prim_booleanp(Object x, Context c) {
    if (x == YoYo.symtrue || x == YoYo.symfalse)
      return YoYo.symtrue;
    else 
      return YoYo.symfalse;
  }
    
  /**
     Return the value of the next item of the ilist without calling it.
     <code>(delay a 'a ''a)</code>
  **/
  public static Object prim_delay(Context c) {
    // Takes the next ilist item raw instead of as an evaluated argument, so a function object
    // comes back without being called.
    Object x = c.ilistNext();
    if (x instanceof Function)
      return x; //don't do anything
    else if (x instanceof Symbol)
      return YoYo.getSymbolValue(c, (Symbol) x, c);
    else if (x instanceof LocalRef)
      return c.locals.lookupValue((LocalRef) x);
    else if (x instanceof CompoundSymbol)
      return YoYo.getCompoundValue((CompoundSymbol) x, c);
    else
      /* any other object is returned as it is */
      return x;
  }

  /**
     return a ufun from arguments and function body
  **/
  public static Object prim_lambda(final Object args /*(both obj obj) */,
				   Object body /* (begin (print a) (print a)) */, Context c) {
    if (!(args instanceof Object[])) {
      LogoError.error(args + LogoError.NOT_LIST, c);
      return null; //dummy
    } else {
      // Every parameter must be a Symbol; otherwise System.arraycopy throws ArrayStoreException.
      Symbol[] varlist = new Symbol[((Object[]) args).length];
      System.arraycopy(args, 0, varlist, 0, varlist.length);
      Object[] bodylist = YoYo.aList(c, body);
	
      Symbol[] localInit = PrimFile.readlocals(varlist, new Symbol[0], bodylist, 0);

      // Keeps the printed body text and the ufunenv that is current when the lambda is created.
      return new Ufun(varlist, localInit, bodylist, YoYo.printToString(bodylist), c.ufunenv); 
    }  
      
  }
    
  /**
     From a string, returns a logo object.
     "1 -> 1
  **/
  public static Object prim_unquote(Object x,
				    Context c) {
    if (x instanceof String) {
      // Only the first object read is returned, so "1 2" yields 1.
      return Reader.read((String) x)[0];
    } else {
      return x;
    }
  }

  /**
     Reset the timer to the current time.
  **/
  public static void prim_resett(Context c) {
    c.time = System.currentTimeMillis();
  }
    
  /**
     time in seconds since the timer was last reset
  **/
  public static Object prim_timer(Context c) {
    // Elapsed milliseconds as seconds; 2500 ms gives 2.5.
    return new Double((System.currentTimeMillis() - c.time) / 1000.0);
  }
    
  /**
     Do nothing, ignoring arg.
  **/
  public static void prim_ignore(Object x, Context c) {
    return;
  }
    
  /**
     Return the number of free bytes in the JVM.
  **/
  public static Object prim_freememory(Context c) {
    return new Integer((int) Runtime.getRuntime().freeMemory());
  }
    
  public static Object prim_not(Object x, Context c) {
    // Any value that aBoolean treats as true gives false.
    if (YoYo.aBoolean(c, x))
      return YoYo.symfalse;
    else 
      return YoYo.symtrue;
  }
    
  /**
     Quit logo completely. Ignore possibly saving state for now.
  **/
  public static void prim_system_quit(Context c) {
    // Ends the whole JVM with status 0, not just this context.
    Runtime.getRuntime().exit(0);
  }
    
  /**
     Return a string, which is the evaluated ilist.
     Each item in the ilist should describe a single object.
     e.g. "'a' "b' will return "ab", and "9 "8" will return "98"
  **/
  public static Object prim_to_string(Object x, Context c) {
    Object[] ilist = YoYo.aList(c, x);
	
    // Saves the caller's ilist and position so evalOneFromHere can be pointed at the argument for
    // a while.
    Object[] oldIlist = c.ilist;
    int oldPtr = c.ilistposptr;
    StringBuffer sb = new StringBuffer();
    try {
      c.ilist = ilist;
      c.ilistposptr = 0;
      while (true) {
	// A null peek marks the end of the temporary ilist.
	if (c.ilistPeek() == null)
	  break;
	Object o = YoYo.evalOneFromHere(c);
	String s = YoYo.aString(c, o);
	sb.append(s);
      }
    } finally {
      // Restored in finally, so the caller's position survives an evaluation error.
      c.ilist = oldIlist;
      c.ilistposptr = oldPtr;
    }
    return sb.toString();
  }

  public static Object prim_ilistp(Object x,
				   Context c) {
    if (x instanceof Ilist) {
      
      return YoYo.symtrue;
    }
    else {
      return YoYo.symfalse;
    }
  }

  /**
     Convert ilist to list
  **/
  public static Object prim_ilisttolist(Object x,
					Context c) {
    if (x instanceof Ilist)  {
      // Returns the list held by the Ilist itself.
      return ((Ilist) x).list;

    }
    else {
      LogoError.error(x + LogoError.NOT_ILIST);
      return null;
    }
  }

  /**
     Convert list to ilist
  **/
  public static Object prim_listtoilist(Object x,
					Context c) {
    return YoYo.aIlist(c, x);
  }
  /**
     Convert ascii to int
  **/
  public static Object prim_a2i(Object x, Context c) {
    String s = YoYo.aString(c, x);
    // Code of the first character only; "AB" gives 65.
    return new Integer(s.charAt(0));
  }

  /**
     Convert int to ascii
  **/
  public static Object prim_i2a(Object x, Context c) {
    int i = YoYo.aInteger(c, x);
    // The cast keeps the low 16 bits; 65 gives "A".
    char[] carr = new char[] {(char) i};
    return new String(carr);
  }
  /**
     add a function to the context's list of traced functions
  **/
  public static void prim_trace(Object fun, Context c) {
    // Accepts one item or a list of items, each traced separately.
    if (fun instanceof Object[]) {
      Object[] funarr = (Object[]) fun;
      for (int i=0; i<funarr.length; i++)
	traceObj(funarr[i], c);
    } else {
      traceObj(fun, c);
    }
  }
  /**
   * A Function is traced directly. A string is read, and only its first token is looked up as a
   * name.
   */
  static void traceObj(Object fun, Context c) {
    if (fun instanceof Function) {
      ((Function) fun).trace();
      Vector v = c.trace((Function) fun);
      // Prints every traced function returned by c.trace, not just the new one.
      c.out.println("Tracing " + YoYo.vectorToString(v, false));
    } else if (fun instanceof String) {
      String s = YoYo.aString(c, fun);
      Object[] sobjs = Reader.read(s);
      Sym sym = YoYo.aSym(c, sobjs[0]);
      Object o = YoYo.lookupSymbol(sym, c);
      if (o == null) LogoError.error(LogoError.I_DONT_KNOW_HOW +
				     YoYo.printToString(fun), c);
      if (o instanceof Function) {
	((Function) o).trace();
	Vector v = c.trace((Function) o);
	c.out.println("Tracing " + YoYo.vectorToString(v, false));
      } else {
	LogoError.error(YoYo.printToString(fun) +
			LogoError.NOT_PROCEDURE, c);
      }
    } else {
      LogoError.error(YoYo.printToString(fun) +
		      LogoError.NOT_PROCEDURE, c);
    }

  }
  /**
     remove a function from the context's list of traced functions
  **/
  public static void prim_untrace(Object fun, Context c) {
    if (fun instanceof Object[]) {
      Object[] funarr = (Object[]) fun;
      for (int i=0; i<funarr.length; i++)
	untraceObj(funarr[i], c);
    } else {
      untraceObj(fun, c);
    }
  }
  public static void untraceObj(Object fun, Context c) {
    if (fun instanceof Function) {
      ((Function) fun).untrace();
      Vector v = c.untrace((Function) fun);
      // Prints the traced functions that remain after removal.
      c.out.println("Tracing " + YoYo.vectorToString(v, false));
    } else if (fun instanceof String) {
      String s = YoYo.aString(c, fun);
      Object[] sobjs = Reader.read(s);
      Sym sym = YoYo.aSym(c, sobjs[0]);
      Object o = YoYo.lookupSymbol(sym, c);
      if (o == null) LogoError.error(LogoError.I_DONT_KNOW_HOW +
				     YoYo.printToString(fun), c);
      if (o instanceof Function) {
	((Function) o).untrace();
	Vector v = c.untrace((Function) o);
	c.out.println("Tracing " + YoYo.vectorToString(v, false));
      } else {
	LogoError.error(YoYo.printToString(fun) +
			LogoError.NOT_PROCEDURE, c);
      }
    } else {
      LogoError.error(YoYo.printToString(fun) +
		      LogoError.NOT_PROCEDURE, c);
    }
    
  }
  /**
     clear the list of traced functions
  **/
  public static void prim_untrace_all(Context c) {
    c.untraceAll();
  }

  /**
     get string from user
  **/
  public static Object prim_get_string(Object prompt, Context c) {
    // In the application, the dialog is owned by the main frame. Otherwise the owning Frame is
    // found among the applet's containers.
    if (YoYo.yoyoframe != null) {
      String s = YoYo.aString(c, prompt);
      TextDialog td = new TextDialog(YoYo.yoyoframe, "YoYo Input", s);
      s = td.getResult();
      /* this allows predicates that test whether they got a null string as
	 indicative of a false result.
	 This should only be done for (get-string)!
	 Since sometimes people actually need to test for the truth of null string.
      */
      if (s == null) return YoYo.symfalse;
      return s;
      
    } else {
      Frame yoyoframe = frameParent(YoYo.applet);
      String s = YoYo.aString(c, prompt);
      TextDialog td = new TextDialog(yoyoframe, "YoYo Input", s);
      s = td.getResult();
      /* this allows predicates that test whether they got a null string as
	 indicative of a false result.
	 This should only be done for (get-string)!
	 Since sometimes people actually need to test for the truth of null string.
      */
      if (s == null) return YoYo.symfalse;
      return s;
    }
  }
  /**
   * Walks up the container chain and returns the first Frame, or null if there is none.
   */
  public static Frame frameParent(Applet self) 
  {
    Container c = self.getParent();
    while (c != null) {
     if (c instanceof Frame)
       return(Frame)c;
     c = c.getParent();
   }
   return null;
  }


  /**
     sound playback is not supported; does nothing
  **/
  public static void prim_play_sound(Object url, Context c) { }

  public static void prim_stop_sound(Object url, Context c) { }

  /**
   * Sound is not set up; always returns null.
   */
  public static Object prim_setup_sound(Object url, Context c) {
    return null;
  }
  /**
     check that a sound file, given by a URL, can be opened
  **/
  public static Object prim_load_sound(Object urlo, Context c) { 
    // Only checks that the source can be opened. Nothing is read or kept, and every path returns
    // null.
    try {
      URL url = new URL(YoYo.aString(c, urlo));
      String protocol = url.getProtocol();
    
      if (protocol.equals("file"))
      {
	// The path part of a file URL is used as a local file name.
	String filename = url.getFile();
	File fn = new File(filename);
	try
	{
	  if(!fn.canRead())
	    LogoError.error(YoYo.printToString(urlo) + " is not readable");
	  // Opening the file is the existence check; FileNotFoundException is reported to the context.
	  new FileInputStream(fn).close();
	  return null;
	}
	catch(FileNotFoundException e)
	{
	  LogoError.error(e.getMessage(), c);
	  return null;
	}
      
      }
      else
      {
	try
	{
	  java.io.InputStream stream = null;
	  try
	  {
	    stream = url.openConnection().getInputStream();
	    return null;
	  }
	  catch(Exception e)
	  {
	    System.out.println(e);
	    System.out.println(e.getMessage());
	    LogoError.error(e.getMessage(),c);
	    return null;
	  } finally {
	    // The connection stream is closed here. An IOException from close reaches the outer catch.
	    if (stream != null)
	      stream.close();
	  }
	}
	catch(IOException e)
	{
	  LogoError.error("error reading url " + url, c);
	  return null;
	}
      }
    } catch (MalformedURLException mue) {
      // A malformed URL is reported as a URL that does not exist.
      LogoError.error("url " + YoYo.aString(c, urlo) + " does not exist", c);
      return null;
    } catch (Exception e) {
      c.err.println("load sound: uh oh " + e);
      return null;
    }

  }

  static byte[] readStream(InputStream in, int length, Context c) {
    int index = 0;
    BufferedInputStream stream  = null;
    // A negative length means the size is unknown. 1 << 12 = 4096 bytes is then used for the chunk
    // and the first buffer.
    if (length < 0) length = 1 << 12;
    byte[] buffer = new byte[length];
    try {
      stream = new BufferedInputStream(in, length);
      byte b[] = new byte[length];
      // Stops at end of stream, or when available() reports nothing more readable without
      // blocking.
      do {
	int n = stream.read(b, 0, b.length);
	if (n < 0)
	  break;
	if (index + n > buffer.length) {
	  // need to expand the buffer
	  byte newbuffer[] = new byte[buffer.length * 2];
	  System.arraycopy(buffer, 0, newbuffer, 0, buffer.length);
	  buffer = newbuffer;
	}
	System.arraycopy(b, 0, buffer, index, n);
	index += n;
      } while (stream.available() > 0);

      if (index == buffer.length) 
	return buffer;
      // copy any remaining part into a destination
      byte dest[] = new byte[index];
      System.arraycopy(buffer, 0, dest, 0, dest.length);
      return dest;
    } catch (IOException io) {
      // After the error is reported, null is returned.
      LogoError.error(io.getMessage(), c);
    } finally {
      if (stream != null) {
	try {
	  stream.close();
	} catch (IOException io) {
	}
      }
    }
    return null;
  }


  /**
     return the name of the os
  **/
  public static Object prim_system_os(Context c) { 
    return System.getProperty("os.name");
  }
    
  /**
     return the display name of the current language
  **/
  public static Object prim_system_language(Context c) { 
    return YoYo.language.getDisplayLanguage();
  }
  
  /**
     return the current locale
  **/
  public static Object prim_system_locale(Context c) { 
    return YoYo.language;
  }    
  /**
     return whether or not YoYo is being used as an applet
  **/
  public static Object prim_system_appletp(Context c) { 
    // Converts the Java boolean to the YoYo true or false symbol.
    return YoYo.truefalse(YoYo.applet != null);
  }



}
