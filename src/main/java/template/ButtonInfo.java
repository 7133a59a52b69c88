package template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToggleButton;

import solsario.JInterface;
import solsario.JSLCommand;

/**
 * A button a model puts on the interface: it runs its line in the observer command center. A
 * forever button runs it again and again until it is pressed again. y is where the next button or
 * slider goes, and buttons counts those made.
 */
public class ButtonInfo {
  /**
   * Shared by every button. createModel resets y to 10 before buttons are made again.
   */
  public static int y = 10, buttons = 0;
  public String lineToRun;
  String label;
  boolean forever;

  public ButtonInfo(boolean forever, String lineToRun, boolean onTop) {
    this(forever, lineToRun, lineToRun, onTop, false);
  }

  public ButtonInfo(boolean forever, String lineToRun, String label, boolean onTop, boolean labelled) {
    this.forever = forever;
    this.lineToRun = lineToRun;
    this.label = label;
  }

  public String writeButton() {
    // Buttons stand in the sliders' column, at SliderInfo.x.
    return "button " + Util.quote(label) + " " + Util.quote(lineToRun) + " " + forever + " " + SliderInfo.x + " " + y + "\n";
  }

  public void makeButton(JInterface iface) {
    final JSLCommand observer = iface.sl().app.jcc.observer;
    // A forever button is a toggle, so it stays pressed while its loop runs.
    final AbstractButton button = forever ? new JToggleButton(label) : new JButton(label);
    // 150 pixels wide, the same width as a slider.
    button.setBounds(SliderInfo.x, y, 150, 26);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Pressing a forever button runs its line inside "while [true] [...]"; releasing it stops
        // everything the observer center runs.
        if (forever && !button.isSelected())
          observer.stopAll();
        else
          observer.runLine(forever ? "while [true] [" + lineToRun + "]" : lineToRun);
      }
    });
    iface.add(button);
  }
}
