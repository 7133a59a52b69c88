package solsario;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.JTextArea;

/**
 * A window of the application that shows text: its area, a writer into it, and the menu bar. The
 * Edit menu's items come to actionPerformed.
 */
public abstract class InfoWindow extends JFrame implements ActionListener, ClipboardOwner {
  public Application app;
  public SolsaRio sl;
  public JTextArea ta;
  public PrintWriter pw;
  public JSLMenu slmenu;
  /**
   * The system clipboard, shared with other programs.
   */
  public Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();

  public InfoWindow(Application app, String title) {
    super(title);
    this.app = app;
    // Taken once here, so app.sl must already be set when a window is built, as Application does
    // before the Output Window.
    sl = app.sl;
  }

  /**
   * Builds the window; called once, after construction.
   */
  public abstract void init();

  public void setupLayout() {
    getContentPane().validate();
  }

  /**
   * The text area's keys go to the window's key adapter, where it has one.
   */
  public void setupKeyTrackers() {
    // Only an Output Window gets a key listener; other windows' text areas get none.
    if (this instanceof OutputWindow)
      ta.addKeyListener(((OutputWindow) this).new ControlKeyAdapter(this));
  }
}
