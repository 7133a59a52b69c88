package yoyo;

import java.awt.Component;
import java.awt.TextArea;
import java.io.OutputStream;

/**
 * JTEStream for a java.awt.TextArea: collects written characters and inserts them at the caret on
 * flush(). '\r' becomes a newline.
 */
public class NTEStream extends OutputStream implements TEStream {
  TextArea te;
  char linesep = System.getProperty("line.separator").charAt(0);
  StringBuffer buffer = new StringBuffer();

  public NTEStream(TextArea te) {
    this.te = te;
  }

  public void setTextArea(Component te) {
    this.te = (TextArea) te;
  }

  public void write(int c) {
    if (c == '\r' || (c == '\n' && linesep == '\n'))
      buffer.append('\n');
    else if (c != '\n')
      buffer.append((char) c);
  }

  public void flush() {
    int olddot = te.getCaretPosition();
    te.insert(buffer.toString(), olddot);
    te.setCaretPosition(olddot + buffer.length());
    buffer.setLength(0);
  }
}
