package solsario;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import template.Template;
import yoyo.Context;
import yoyo.Symbol;
import yoyo.TopApplication;
import yoyo.UberContext;
import yoyo.YoYo;
import yoyo.YoYoCaller;

/**
 * The SolsaRio application and its main window, the interface and the world view; it opens the
 * Control Center and the Output Window beside it. Its YoYo runs the command centers through the
 * engine, whose compiler is loaded into it at the start.
 */
public class Application extends JFrame implements SolsaRioFrame {
  public Context cc;
  public ResourceBundle textBundle = ResourceBundle.getBundle("solsario.SolsaRioText", YoYo.language);
  public ResourceBundle commandsBundle = ResourceBundle.getBundle("solsario.SolsaRioCommands", YoYo.language);
  public PrintWriter message, err;
  public boolean kioskp = false;
  public SolsaRio sl;
  public JInterface iface;
  public JControlCenter jcc;
  public OutputWindow output;
  public SolsaRioFrame project = this;
  public Template theTemplate;
  /**
   * The procedures as they were compiled last.
   */
  String compiled = "";

  public static void main(String[] argv) throws MalformedURLException {
    // The trailing slash makes the working directory a folder, so names resolved against base land
    // inside it rather than beside it.
    final URL base = new URL("file", "", System.getProperty("user.dir") + "/");
    // The whole window, and everything it opens, is built on the event dispatch thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new Application(base).setVisible(true);
      }
    });
  }

  public Application(URL base) {
    setTitle(textBundle.getString("interface_title"));
    // Set before the context below, which is handed it.
    TopApplication.ub = new UberContext(base);
    sl = new SolsaRio(this);
    output = new OutputWindow(this);
    output.init();
    // Both writers are the Output Window's one writer, so the Output Window is initialised before
    // the context that writes to it.
    message = err = output.pw;
    cc = new Context(null, base, message, null, TopApplication.ub);
    cc.runList(new Object[] {Symbol.lookup("load"), SolsaRio.class.getResource("compiler.yoyo").toString()});
    // Blocks until the compiler is loaded, so the engine holds it before any window can ask it to
    // compile procedures.
    cc.waitUntilDone();
    iface = new JInterface(this);
    getContentPane().add(iface, BorderLayout.WEST);
    getContentPane().add(sl.patchcanvas, BorderLayout.CENTER);
    new JSLMenu(this, this).setMenuBar(this);
    addWindowListener(new WindowAdapter() {
      public void windowIconified(WindowEvent e) {
        // While the window is iconified, SolsaRio is locked.
        sl.locked = true;
      }

      public void windowDeiconified(WindowEvent e) {
        sl.locked = false;
      }

      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    // Packed first, because the Control Center is placed 10 pixels right of this window's width
    // and the Output Window 30 pixels below its height.
    pack();
    jcc = new JControlCenter(this);
    jcc.setLocation(getWidth() + 10, 0);
    jcc.setVisible(true);
    output.setLocation(0, getHeight() + 30);
    output.setVisible(true);
  }

  /**
   * When forced, or when the procedures changed since they were compiled, compiles them through
   * the engine and then runs thenRun, or elseRun with the compiler's error in the Output Window;
   * otherwise runs alotRun.
   */
  public void maybeCompileAndThenRunElseRunIfFailedAlotRun(boolean force, final Runnable thenRun,
                                                           final Runnable elseRun, Runnable alotRun) {
    final String text = jcc.procedures.getText();
    // Unforced, unchanged text is not compiled again. compiled starts as "", so empty procedures
    // are compiled only when forced.
    if (!force && text.equals(compiled)) {
      alotRun.run();
      return;
    }
    final StringWriter failure = new StringWriter();
    cc.enqueue(new Object[] {Symbol.lookup("compile-procedures"), text}, message, new PrintWriter(failure),
               new YoYoCaller() {
                 public void done(Context c) {
                   // Any text written to the failure writer counts as a failed compile. compiled
                   // is set only on success, so failing text is compiled again next time.
                   if (failure.getBuffer().length() == 0) {
                     compiled = text;
                     // thenRun runs directly on the thread that calls done, while elseRun is
                     // posted to the event dispatch thread.
                     thenRun.run();
                   } else {
                     err.print(failure);
                     err.flush();
                     SwingUtilities.invokeLater(elseRun);
                   }
                 }
               });
  }

  public void markChanged() {
    setTitle(textBundle.getString("interface_title") + " *");
  }

  public void clearChanged() {
    setTitle(textBundle.getString("interface_title"));
  }
}
