/*
 * Shows, read-only, the code a breed's function writes, taken from that breed's functions on each
 * preview call.
 */
package template;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the code that a function of a breed writes.
 */
public class Preview extends JPanel {
  JTextArea code = new JTextArea(8, 40);

  public Preview() {
    super(new BorderLayout());
    setBorder(BorderFactory.createTitledBorder("Preview"));
    code.setEditable(false);
    add(new JScrollPane(code), BorderLayout.CENTER);
  }

  public void preview(BaseFunc function, BreedFuncs funcs) {
    code.setText(funcs.writeFunction(function));
    // Moves the caret to the start so the view scrolls back to the top of the new code.
    code.setCaretPosition(0);
  }
}
