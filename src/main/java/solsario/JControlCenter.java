/*
 * Builds the Control Center window: three command centers (observer, turtle, patch) stacked above
 * the procedures text, with a line label along the bottom. Clicking the procedures makes them the
 * target of the Edit menu, and caret moves update the line label with the caret's line number.
 */
package solsario;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

/**
 * The Control Center window: the observer, turtle and patch command centers, the procedures, and
 * a line that shows which line the caret is on. The Edit menu acts on the text last clicked.
 */
public class JControlCenter extends JFrame implements CaretListener, ActionListener {
  public Application app;
  public JTextComponent textFocus;
  public JSLCommand observer, turtle, patch;
  public JTextArea procedures = new JTextArea(10, 50);
  JLabel line = new JLabel(" ");

  public JControlCenter(Application app) {
    super(app.textBundle.getString("windows_menu_control_center"));
    this.app = app;
    observer = new JSLCommand(2, app.sl, this);
    turtle = new JSLCommand(0, app.sl, this);
    patch = new JSLCommand(1, app.sl, this);
    // The Edit menu acts on the observer center until another text is clicked.
    textFocus = observer;
    JPanel centers = new JPanel(new GridLayout(3, 1));
    centers.add(labelled(observer.label, observer));
    centers.add(labelled(turtle.label, turtle));
    centers.add(labelled(patch.label, patch));
    JLabel procLabel = new JLabel(app.textBundle.getString("procedures_label"));
    procLabel.setFont(JSLDialog.LABEL_FONT);
    procLabel.setForeground(Color.white);
    procLabel.setBackground(new Color(92, 61, 36));
    JSLDialog.formatText(procedures);
    procedures.addCaretListener(this);
    // Calls the adapter's own handling first, then makes the procedures the Edit target and shows
    // the caret's line right away.
    procedures.addMouseListener(new JProcMouseAdapter(procedures) {
      public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        textFocus = procedures;
        updateLine(procedures);
      }
    });
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, centers, labelled(procLabel, procedures));
    getContentPane().add(split, BorderLayout.CENTER);
    getContentPane().add(line, BorderLayout.SOUTH);
    new JSLMenu(this, app).setMenuBar(this);
    // The frame is sized before the divider is placed, so the 300-pixel divider lands within a
    // known height.
    setSize(520, 560);
    split.setDividerLocation(300);
  }

  static JPanel labelled(JLabel label, JTextComponent text) {
    JPanel p = new JPanel(new BorderLayout());
    label.setOpaque(true);
    p.add(label, BorderLayout.NORTH);
    p.add(new JScrollPane(text), BorderLayout.CENTER);
    return p;
  }

  /**
   * Shows the number of the line the caret of the text is on.
   */
  public void updateLine(JTextComponent text) {
    int caret = text.getCaretPosition();
    // Element indexes of the root element count lines from 0, so a caret anywhere in the second
    // line gives index 1 and shows 2.
    line.setText(app.textBundle.getString("line_label")
                 + (text.getDocument().getDefaultRootElement().getElementIndex(caret) + 1));
  }

  public void caretUpdate(CaretEvent e) {
    updateLine((JTextComponent) e.getSource());
  }

  /**
   * Matches the bundle keys set as action commands, so it works in any language; any other command
   * is ignored, and Clear empties the whole focused text rather than the selection.
   */
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    if (command.equals("edit_menu_cut"))
      textFocus.cut();
    else if (command.equals("edit_menu_copy"))
      textFocus.copy();
    else if (command.equals("edit_menu_paste"))
      textFocus.paste();
    else if (command.equals("edit_menu_select_all"))
      textFocus.selectAll();
    else if (command.equals("edit_menu_clear"))
      textFocus.setText("");
  }
}
