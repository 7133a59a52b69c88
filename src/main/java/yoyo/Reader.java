package yoyo;

import java.util.ArrayList;

/**
   This class takes input from an <code>Tokenizer</code> to
   output a list of Objects (strings, compound symbols, numbers) for the evaluator
   to use.
**/
public class Reader {
  public static Object[] read(String s) {
    // With "" as the end token, reading stops only when the tokens run out, because peek returns
    // "" on an empty list.
    return readUntil(new Tokenizer(s).tokenize(), "");
  }
    
  public static Object[] readUntil(ArrayList tokens, String end) {
    ArrayList result = new ArrayList();
    while (true) {
      if (tokens.isEmpty()) break;
      // The end token is consumed so the caller continues after it.
      if (peek(tokens).equals(end)) {
	skip(tokens);
	break;
      }
      result.add(readTokenOrCompound(tokens));
    }
    return result.toArray();
  }
    
  public static Object readTokenOrCompound(ArrayList tokens) {
    Object x = readToken(tokens);
    // A "." after a token starts a compound; "a.b.c" becomes a CompoundSymbol of a, b and c. A
    // "." with nothing after it is read as a word of its own.
    if (peek(tokens).equals(".") && tokens.size() > 1) {
      return gatherParts(tokens, x);
    }
    else {
      return x;
    }
  }

  public static Object readToken(ArrayList tokens) {
    // "[" ... "]" reads as an Object[] list, and "(" ... ")" as an Ilist.
    if (peek(tokens).equals("[")) {
      skip(tokens);
      return readUntil(tokens, "]");
    }
    else if (peek(tokens).equals("(")) {
      skip(tokens);
      return new Ilist(readUntil(tokens, ")"));
    }
    else {
      return readString(next(tokens));
    }
  }

  public static CompoundSymbol gatherParts(ArrayList tokens, Object currentPart) {
    ArrayList result = new ArrayList();
    result.add(currentPart);
    while (peek(tokens).equals(".") && tokens.size() > 1) {
      skip(tokens);
      result.add(readToken(tokens));
    }
    return new CompoundSymbol(result);
  }

  public static Object readString(String s) {
    // For a quoted token, the first and last characters are dropped.
    if (s.charAt(0) == '"')
      return s.substring(1, s.length() - 1);
    else if (s.charAt(0) == '-' && s.length() == 1) {
      return Symbol.lookup("-");
    }
    else {
      try {
	// A "$" prefix reads hex, so "$1F" gives 31. A parse failure falls through to the number and
	// symbol rules.
	if (s.charAt(0) == '$' && s.length() > 1) {
	  return new Integer(Integer.parseInt(s.substring(1,s.length()), 16));
	}
      } catch (Exception e) {
      }
	
      /* If it looks like a number, try reading it in first */
      try {
	// Tries Integer first, then Double: "3" gives Integer, "2.5" gives Double, and "e" fails both
	// and becomes a symbol.
	if (Reader.possibleNumberp(s))
	  try {
	    return new Integer(s);
	  } catch (Exception e) {
	    try {
	      return new Double(s);
	    } catch (Exception e2) {
	    }
	  }
      } catch (Exception e) {
      }
      return Symbol.lookup(s);
    }
  }
    
  /**
     Return whether or not string x could possibly be a number.
  **/
  public static boolean possibleNumberp(String x) {
    // Checks characters only, not their order, so "+-e" passes.
    for (int i = 0; i < x.length(); i++)
      if ("eE.+-0123456789".indexOf(x.charAt(i)) == -1)
	return false;
    return true;
  }
    
  public static String next(ArrayList tokens) {
    if (tokens.isEmpty())
      return "";
    else {
      Object x = tokens.get(0);
      tokens.remove(0);
      return (String) x;
    }
  }
    
  public static String peek(ArrayList tokens) {
    if (tokens.isEmpty())
      return "";
    else {
      return (String) tokens.get(0);
    }
  }
    
  public static void skip(ArrayList tokens) {
    // Assumes at least one token remains.
    tokens.remove(0);
  }
}
