/*
 * Buffers characters written to this OutputStream, turning line endings into '\n'. On flush it
 * inserts the batch into a Swing text area at the caret and moves the caret past it, so a text
 * area must be set before the first flush.
 */
package yoyo;

import java.awt.Component;
import java.io.OutputStream;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class JTEStream extends OutputStream implements TEStream {
  JTextArea te;
  char linesep;
  StringBuffer buffer = new StringBuffer();
  public JTEStream() {
    linesep = System.getProperty("line.separator").charAt(0);
  }
  public JTEStream(JTextArea te) {
    this.te = te;
    linesep = System.getProperty("line.separator").charAt(0);
  }
  public void setTextArea(Component te) {
    this.te = (JTextArea) te;
  }
  public void write(int c) {
    if (c == '\r') {
      buffer.append('\n');
    }
    else if (c == '\n') {
      // linesep holds the first character of the platform line separator. When that character is
      // not '\n', as with "\r\n", the '\r' has already produced the newline, so this '\n' is
      // dropped.
      if (linesep != '\n') return;
      buffer.append('\n');
    }
    else {
      buffer.append((char) c);
    }
  }     
  public void write(char c[],int s,int n) {
    buffer.ensureCapacity(c.length+buffer.length());
    for (int i = 0; i < n; i++) {
      char curr = c[i+s];
      if (curr == '\r') {
	buffer.append('\n');
      }
      else if (curr == '\n') {
	if (linesep == '\n')
	  buffer.append('\n');
      }
      else
	buffer.append(curr);
    }
  }
  // Inserts the buffered text at the caret and moves the caret
  // past it.

  public void flush() {
    int olddot = te.getCaretPosition();
    try {
      te.getDocument().insertString(olddot,buffer.toString(),null);
    } catch (BadLocationException e) {
    }
    te.setCaretPosition(olddot + buffer.length());
    buffer.setLength(0);
  }
}
