/*
 * Holds what one user's contexts share: a global object seeded with constants, classes and
 * startup.yoyo, plus the list of live Contexts. Each instance takes an id from a static counter
 * and joins the static userVector, where logoutUser and getUberContext find it by id. All
 * instances bind the one static communicationObject as shared-environment.
 */
package yoyo;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

public final class UberContext {
  int id;
  static int ids = 0;
  public URL base;
  static Vector userVector = new Vector();
  Vector contexts = new Vector();
  /**
   * numcontexts counts live contexts, while contextnumber is the next number to hand out and is
   * never reused.
   */
  int numcontexts = 0, contextnumber = 0;
  Context mainc;
  YoYoObject globalobj;
  static YoYoObject communicationObject = new YoYoObject();

  public UberContext(URL u) {
    id = ids++;
    base = u;
    userVector.addElement(this);
    globalobj = new YoYoObject();
    YoYo.initConstants(globalobj);
    PrimStartup.initClasses(globalobj);
    try {
      // startup.yoyo is loaded before shared-environment is defined.
      URL kurl = YoYo.class.getResource("startup.yoyo");
      if (kurl == null)
        System.out.println("System Error: startup.yoyo not found");
      // startup.yoyo is run through a throwaway Context that prints to System.out. If the resource
      // is absent, kurl.toString() throws, and the catch below reports it.
      PrimFile.load(kurl.toString(), false, new Context(null, u, new PrintWriter(System.out, true), null, this));
    }
    catch(Exception e) {
      System.out.println("startup.yoyo not found");
      e.printStackTrace();
    }
    globalobj.defineValue(Symbol.lookup("shared-environment"), communicationObject);
  }

  public void addContext(Context c) {
    // The first context added becomes mainc; each one gets the next contextnumber.
    if (mainc == null)
      mainc = c;
    contexts.addElement(c);
    c.contextnum = contextnumber++;
    ++numcontexts;
  }

  public void removeContext(Context c) {
    contexts.removeElement(c);
    --numcontexts;
    // mainc is cleared only once no contexts remain.
    if (numcontexts == 0)
      mainc = null;
  }

  public int numContexts() {
    return numcontexts;
  }

  /**
   * Stops the contexts of the first UberContext with this id and unregisters it; an unknown id
   * does nothing.
   */
  public static void logoutUser(int id) {
    Enumeration en = userVector.elements();
    while (en.hasMoreElements()) {
      UberContext uc = (UberContext)en.nextElement();
      if (uc.id == id) {
        uc.logoutContexts();
        userVector.removeElement(uc);
        return;
      }
    }
  }

  public static UberContext getUberContext(int id) {
    Enumeration en = userVector.elements();
    while (en.hasMoreElements()) {
      UberContext uc = (UberContext)en.nextElement();
      if (uc.id == id)
        return uc;
    }
    return null;
  }

  public void logoutUser() {
    logoutContexts();
    userVector.removeElement(this);
  }

  /**
   * Stops every registered context and drops the global object.
   */
  private void logoutContexts() {
    Enumeration en = contexts.elements();
    while (en.hasMoreElements()) {
      Context c = (Context)en.nextElement();
      c.stop();
    }
    globalobj = null;
  }

}
