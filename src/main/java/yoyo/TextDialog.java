/*
 * Asks for one line of text in a modal dialog. Enter or OK keeps the field's text; Cancel or
 * closing the window leaves result null.
 */
package yoyo;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal dialog that asks for a line of text. getResult shows it and gives the text, or null when
 * it was cancelled.
 */
public class TextDialog extends Dialog implements ActionListener {
  TextField field = new TextField(30);
  Button ok = new Button("OK"), cancel = new Button("Cancel");
  String result;

  public TextDialog(Frame parent, String title, String prompt) {
    super(parent, title, true);
    Panel buttons = new Panel();
    buttons.add(cancel);
    buttons.add(ok);
    add(new Label(prompt), BorderLayout.NORTH);
    add(field, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    field.addActionListener(this);
    ok.addActionListener(this);
    cancel.addActionListener(this);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
      }
    });
    pack();
  }

  /**
   * Enter in the field and OK both arrive here; only Cancel skips storing the text.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() != cancel)
      result = field.getText();
    setVisible(false);
  }

  public String getResult() {
    // The dialog is modal, so this waits until actionPerformed or windowClosing hides it.
    setVisible(true);
    dispose();
    return result;
  }
}
