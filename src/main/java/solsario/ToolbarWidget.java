package solsario;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * The interface's tool buttons, numbered from 1, drawn as plain buttons. Choosing one clears the
 * paint tool, as choosing a paint tool clears these.
 */
public class ToolbarWidget extends Widget {
  static final int buttons = 3;
  static final int buttonSize = 24;
  /**
   * Buttons are numbered from 1 to 3; button 1 starts down.
   */
  public int buttonDown = 1;

  public ToolbarWidget(JInterface parent) {
    super(parent);
    position = new Rectangle(0, 0, buttons * buttonSize, buttonSize);
  }

  public void drawButtonDown(int button) {
    // Choosing the button already down repaints nothing.
    if (button == buttonDown)
      return;
    buttonDown = button;
    parent.addToClipRect(position);
  }

  public void mousePressed(MouseEvent e) {
    if (!position.contains(e.getPoint()))
      return;
    // A press 30 pixels into the bar gives 30 / 24 + 1 = button 2.
    drawButtonDown((e.getX() - position.x) / buttonSize + 1);
    parent.painttool.drawButtonDown(Painttool.NONE);
  }

  public void paint(Graphics g) {
    Color old = g.getColor();
    g.setColor(Color.lightGray);
    for (int i = 0; i < buttons; i++)
      g.fill3DRect(position.x + i * buttonSize, position.y, buttonSize, buttonSize, i + 1 != buttonDown);
    g.setColor(old);
  }
}
