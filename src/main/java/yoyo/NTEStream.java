package yoyo;

import java.awt.Component;
import java.awt.TextArea;

/**
 * JTEStream for a java.awt.TextArea: collects written characters as JTEStream does and inserts
 * them at the caret on flush().
 */
public class NTEStream extends JTEStream {
  TextArea ta;

  public NTEStream(TextArea ta) {
    this.ta = ta;
  }

  public void setTextArea(Component ta) {
    // Takes a Component to match TEStream, but it must be a TextArea.
    this.ta = (TextArea) ta;
  }

  public void flush() {
    int olddot = ta.getCaretPosition();
    ta.insert(buffer.toString(), olddot);
    // The caret ends after the inserted text, so the next flush follows on.
    ta.setCaretPosition(olddot + buffer.length());
    buffer.setLength(0);
  }
}
