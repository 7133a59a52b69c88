package yoyo;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

/**
 * A JListener with a keymap of its own, in which Enter runs the caret's line, and a writer that
 * prints at the caret.
 */
public class JCommandCenter extends JListener {
  public Keymap km;
  /**
   * Autoflush is on, so each println flushes through to the stream.
   */
  PrintWriter out = new PrintWriter(new JTEStream(this), true);

  public JCommandCenter() {
    // A child of the current keymap, so other keys keep their bindings and only Enter is taken
    // over.
    km = addKeymap(null, getKeymap());
    km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), new TextAction("Run Line") {
      public void actionPerformed(ActionEvent e) {
        handlecr();
      }
    });
    setKeymap(km);
  }

  /**
   * The context's worker thread calls done, so the bullet removal and the caret move are handed
   * to the event thread, where the typing happens.
   */
  public void done(final Context c) {
    if (SwingUtilities.isEventDispatchThread())
      super.done(c);
    else
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Qualified super: inside the Runnable a plain super would not mean this listener.
          JCommandCenter.super.done(c);
        }
      });
  }

  public PrintWriter getOut() {
    return out;
  }
}
