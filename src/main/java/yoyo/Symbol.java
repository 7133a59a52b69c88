package yoyo;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A name. lookup keeps one Symbol per name, whatever its case, so symbols are compared by
 * identity.
 */
public class Symbol implements Sym, Serializable {
  /**
   * Shared by every context; lookup is synchronized so one name never gets two symbols.
   */
  static Hashtable table = new Hashtable();
  public String name;
  /**
   * The primitive last bound to this name by dload; not kept when the symbol is serialized.
   */
  transient Primitive primitive;

  Symbol(String name) {
    this.name = name;
  }

  public static synchronized Symbol lookup(String name) {
    // Keyed in lower case, but the first spelling kept: lookup("Foo") then lookup("FOO") both give
    // a symbol printing Foo.
    String key = name.toLowerCase();
    Symbol sym = (Symbol) table.get(key);
    if (sym == null) {
      sym = new Symbol(name);
      table.put(key, sym);
    }
    return sym;
  }

  public String toString() {
    return name;
  }
}
