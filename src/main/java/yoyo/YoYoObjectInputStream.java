/*
 * Reads serialized objects and swaps each Symbol for the one Symbol.lookup returns for its name,
 * so a read symbol is the same instance the rest of the program gets for that name.
 */
package yoyo;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

public class YoYoObjectInputStream extends ObjectInputStream {

  public YoYoObjectInputStream(InputStream is) throws IOException, StreamCorruptedException {
    super(is);
    // Without this call, ObjectInputStream never invokes resolveObject.
    enableResolveObject(true);
  }

  protected Object resolveObject(Object o) throws IOException {
    if (o instanceof Symbol) {
      Symbol sym = (Symbol)o;
      return Symbol.lookup(sym.name);
    }
    return o;
  }
  
}
