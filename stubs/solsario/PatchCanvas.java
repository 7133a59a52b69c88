/*
 * Stand-in for the SolsaRio engine's world view: it draws the patches in their colours and the
 * turtles on them, lets the pen and the eraser of the paint tool paint patches (or, with paint
 * select on turtles, the turtle under the pointer), and opens a command center for the turtle or
 * patch that is double-clicked.
 */
package solsario;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.Timer;

import yoyo.YoYoObject;

public class PatchCanvas extends JComponent {
  static final int patchSize = 24;
  SolsaRio sl;
  /**
   * The patch colours as they were at the last tool change.
   */
  double[] undo;

  public PatchCanvas(SolsaRio sl) {
    this.sl = sl;
    setPreferredSize(new Dimension(sl.width * patchSize, sl.height * patchSize));
    MouseAdapter mouse = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        paintAt(e);
      }

      public void mouseDragged(MouseEvent e) {
        paintAt(e);
      }

      public void mouseClicked(MouseEvent e) {
        Patch p = sl.patchAt(e.getX() / patchSize, e.getY() / patchSize);
        if (e.getClickCount() == 2 && p != null)
          openCommandCenter(p);
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
    new Timer(100, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        repaint();
      }
    }).start();
  }

  void paintAt(MouseEvent e) {
    JInterface iface = sl.app.iface;
    int tool = iface.painttool.buttonDown;
    Patch p = sl.patchAt(e.getX() / patchSize, e.getY() / patchSize);
    if (p == null || (tool != Painttool.PEN && tool != Painttool.ERASER))
      return;
    int color = tool == Painttool.ERASER ? 0 : iface.colortool().curcolor;
    YoYoObject t = sl.turtleAt(p);
    if (iface.paintselect.buttonDown == PaintSelect.PATCH)
      p.setColor(color);
    else if (t != null)
      t.setValue(SolsaRio.color, Integer.valueOf(color));
    repaint();
  }

  /**
   * A command center of its own for the turtle on the patch, or else for the patch.
   */
  void openCommandCenter(Patch p) {
    YoYoObject t = sl.turtleAt(p);
    JSLCommand cmd = t != null ? new JSLCommand(0, sl, ((Number) t.lookupValue(SolsaRio.who)).intValue(), sl.app)
      : new JSLCommand(1, sl, p, sl.app);
    JFrame f = new JFrame(cmd.label.getText());
    f.getContentPane().add(JControlCenter.labelled(cmd.label, cmd));
    f.setSize(360, 140);
    f.setLocationRelativeTo(this);
    f.setVisible(true);
  }

  public void saveUndo() {
    undo = new double[sl.patches.length];
    for (int i = 0; i < undo.length; i++)
      undo[i] = sl.patches[i].color();
  }

  protected void paintComponent(Graphics g) {
    for (int i = 0; i < sl.patches.length; i++) {
      g.setColor(Colors.color(sl.patches[i].color()));
      g.fillRect(sl.patches[i].x * patchSize, sl.patches[i].y * patchSize, patchSize, patchSize);
    }
    for (int i = 0; i < sl.turtles.length; i++) {
      Object x = sl.turtles[i].lookupValue(SolsaRio.xcor), y = sl.turtles[i].lookupValue(SolsaRio.ycor);
      Object c = sl.turtles[i].lookupValue(SolsaRio.color);
      if (x instanceof Number && y instanceof Number && c instanceof Number) {
        g.setColor(Colors.color(((Number) c).doubleValue()));
        g.fillOval((int) (((Number) x).doubleValue() * patchSize) + 4, (int) (((Number) y).doubleValue() * patchSize) + 4,
                   patchSize - 8, patchSize - 8);
      }
    }
  }
}
