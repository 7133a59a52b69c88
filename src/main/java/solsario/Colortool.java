package solsario;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * The colour palette: a row of ten shades for each hue. Picking one makes it the current colour,
 * which paint select shows and the pen paints with.
 */
public class Colortool extends Widget {
  /**
   * Each shade is drawn as an 8 by 8 pixel cell.
   */
  static final int cell = 8;
  /**
   * 15 is hue 1 at shade 5, its pure hue.
   */
  public int curcolor = 15;

  public Colortool(JInterface parent) {
    super(parent);
    position = new Rectangle(0, 0, 10 * cell, Colors.hues.length * cell);
  }

  public void mousePressed(MouseEvent e) {
    if (!position.contains(e.getPoint()))
      return;
    // Rows pick the hue and columns the shade. A press 12 pixels down and 40 across gives 1 * 10 +
    // 5 = 15. The contains check keeps drags off the palette from giving colours outside it.
    curcolor = (e.getY() - position.y) / cell * 10 + (e.getX() - position.x) / cell;
    parent.addToClipRect(position);
    parent.paintselect.updateTurtleColor(Colors.colorarray[curcolor * 32]);
    // Both the palette's old highlight and paint select are repainted.
    parent.addToClipRect(parent.paintselect.position);
  }

  public void mouseDragged(MouseEvent e) {
    mousePressed(e);
  }

  public void paint(Graphics g) {
    Color old = g.getColor();
    for (int c = 0; c < Colors.hues.length * 10; c++) {
      g.setColor(Colors.colorarray[c * 32]);
      g.fillRect(position.x + c % 10 * cell, position.y + c / 10 * cell, cell, cell);
    }
    g.setColor(Color.white);
    g.drawRect(position.x + curcolor % 10 * cell, position.y + curcolor / 10 * cell, cell - 1, cell - 1);
    g.setColor(old);
  }
}
