package template;

import javax.swing.BorderFactory;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solsario.Application;
import solsario.JInterface;
import yoyo.Symbol;

/**
 * A slider a model puts on the interface: it sets the global variable of its name. y is where the
 * next slider or button goes, and sliders counts those made.
 */
public class SliderInfo {
  /**
   * x is the one column of both sliders and buttons.
   */
  public static int x = 200, y = 10, sliders = 0;
  public String variable;
  public int min, max, value;

  public SliderInfo(String variable, int min, int max, int value) {
    this.variable = variable;
    this.min = min;
    this.max = max;
    this.value = value;
  }

  /**
   * The variable's name, with dashes for spaces, as the code that reads it has it.
   */
  String name() {
    // For example, " pop size " gives "pop-size".
    return Util.replace(variable.trim(), " ", "-");
  }

  public String writeSlider() {
    return "slider " + name() + " " + min + " " + max + " " + value + " " + x + " " + y + "\n";
  }

  public void makeSlider(JInterface iface) {
    final Application app = iface.sl().app;
    // The symbol is the dashed name, so the slider sets the variable that the written code reads.
    final Symbol var = Symbol.lookup(name());
    final JSlider slider = new JSlider(min, max, value);
    final TitledBorder title = BorderFactory.createTitledBorder(name() + ": " + value);
    slider.setBorder(title);
    // 150 pixels wide, like a button.
    slider.setBounds(x, y, 150, 30);
    slider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        title.setTitle(name() + ": " + slider.getValue());
        // Repainted so the border title shows the new value.
        slider.repaint();
        // Every move sets the global at once, as an Integer.
        app.cc.getGlobalObj().setValue(var, Integer.valueOf(slider.getValue()));
      }
    });
    // Set once when the slider is made, so the variable holds the starting value before the slider
    // is first moved.
    app.cc.getGlobalObj().setValue(var, Integer.valueOf(value));
    iface.add(slider);
  }
}
