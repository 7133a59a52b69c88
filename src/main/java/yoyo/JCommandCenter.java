package yoyo;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;

import javax.swing.KeyStroke;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

/**
 * A JListener with a keymap of its own, in which Enter runs the caret's line, and a writer that
 * prints at the caret.
 */
public class JCommandCenter extends JListener {
  public Keymap km;
  PrintWriter out = new PrintWriter(new JTEStream(this), true);

  public JCommandCenter() {
    km = addKeymap(null, getKeymap());
    km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), new TextAction("Run Line") {
      public void actionPerformed(ActionEvent e) {
        handlecr();
      }
    });
    setKeymap(km);
  }

  public PrintWriter getOut() {
    return out;
  }
}
