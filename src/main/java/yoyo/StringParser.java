package yoyo;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

/**
   Implement YoYo primitives to take a string, split it up into lines,
   and give you lines to parse one at a time.
**/
public class StringParser implements YoYoMethods {

  /**
   * One reader shared by all contexts. set-line-string must run before read-line or
   * get-line-number.
   */
  public static LineNumberReader s;
  /**
   * Pairs of YoYo command name and Java method name.
   */
  public String[] methodList() {
    return new String[] { 
      "set-line-string", "prim_setString",
      "read-line", "prim_readLine",
      "get-line-number", "prim_getLineNumber",
      "balanced?", "prim_balancedp"
    };
  }
    
  public String[] infixList() {
    return null;
  }
    
  public void prePrimCall(Primitive p, Object[] args, Context c) {
  }
    
    
  public void postPrimCall(Primitive p, Context c) {
  }
    
  public static void prim_setString(Object string, Context c) {
    s = new LineNumberReader(new StringReader(YoYo.aString(c, string)));
  }

  public static Object prim_readLine(Context c) {
    try {
      String x = s.readLine();
      if (x != null) return x;
      // The end of the string gives the false symbol, not null.
      return YoYo.symfalse;
    } catch (IOException e) {
      c.err.println("shoot");
      return null;
    }
  }

  public static Object prim_getLineNumber(Context c) {
    // Counts the lines read so far; 0 before the first read-line.
    return new Integer(s.getLineNumber());
  }

  /**
     Return whether yoyo expression is balanced, given start and end delimiters.
     If <code>start</code> and <code>end</code> are parentheses, then [a b
     and b ( c a] are balanced, but b a )] and b ] a ( are not.
     
     @param expression yoyo expression to test.
     @param open opening delimiter to find.
     @param close closing delimiter to find.
  **/
  public static Object prim_balancedp(Object expression, Object open, 
				      Object close, Context c) {
    String express = YoYo.aString(c, expression);
    String o = YoYo.aString(c, open);
    String cl = YoYo.aString(c, close);
    return YoYo.truefalse((new Tokenizer(express).balancedp(o, cl)));
  }

}
