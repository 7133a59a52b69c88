package yoyo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Test helper: a user of its own and a context whose output is kept; each line runs to its end.
 */
public class YoYoRun {
  public final UberContext ub = new UberContext(null);
  public final StringWriter shown = new StringWriter();
  public final Context c = new Context(null, null, new PrintWriter(shown, true), null, ub);

  /**
   * Runs the items as one line and gives what it printed.
   */
  public String run(Object... items) {
    // Clearing the buffer means each run returns only its own output.
    shown.getBuffer().setLength(0);
    // A single string is read as a line. Otherwise the items run as they are, for example a symbol
    // followed by its input.
    c.runList(items.length == 1 && items[0] instanceof String ? Reader.read((String) items[0]) : items);
    c.waitUntilDone();
    // \r is dropped so results compare the same where println writes \r\n.
    return shown.toString().replace("\r", "");
  }

  public Object value(String name) {
    return c.getGlobalObj().lookupValue(Symbol.lookup(name));
  }
}
