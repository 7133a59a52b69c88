package solsario;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * The interface panel: it paints its widgets (the toolbar, the paint tools, paint select and the
 * colour palette) and hands them the mouse events. Sliders and buttons of a model are placed on it
 * as components.
 */
public class JInterface extends JComponent {
  Application app;
  Vector widgets = new Vector();
  ToolbarWidget toolbar;
  Colortool colortool;
  Painttool painttool;
  PaintSelect paintselect;

  public JInterface(Application app) {
    this.app = app;
    // No layout manager: the sliders and buttons of a model are placed by their own setBounds.
    setLayout(null);
    MediaTracker tracker = new MediaTracker(this);
    try {
      Painttool.loadImages("images/", tracker, getToolkit());
      PaintSelect.loadImages("images/", tracker, getToolkit());
      // Waits for every image before any widget is built, since a widget sized from its image
      // needs it loaded. A failure is only printed, and building goes on.
      tracker.waitForAll();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The order of placing is the order of painting and of handing out mouse events.
    toolbar = (ToolbarWidget) place(new ToolbarWidget(this), 10, 10);
    colortool = (Colortool) place(new Colortool(this), 10, 100);
    painttool = (Painttool) place(new Painttool(this), 10, 44);
    paintselect = (PaintSelect) place(new PaintSelect(this), 140, 44);
    MouseAdapter mouse = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Every widget gets every event and checks itself whether the event is inside it.
        for (int i = 0; i < widgets.size(); i++)
          ((Widget) widgets.elementAt(i)).mousePressed(e);
      }

      public void mouseDragged(MouseEvent e) {
        for (int i = 0; i < widgets.size(); i++)
          ((Widget) widgets.elementAt(i)).mouseDragged(e);
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
  }

  Widget place(Widget w, int x, int y) {
    w.position.setLocation(x, y);
    widgets.addElement(w);
    return w;
  }

  public SolsaRio sl() {
    return app.sl;
  }

  public Colortool colortool() {
    return colortool;
  }

  public ToolbarWidget getToolbar() {
    return toolbar;
  }

  public void addToClipRect(Rectangle r) {
    // Only the given rectangle is repainted.
    repaint(r);
  }

  /**
   * At least 330 x 300, and large enough to show whole every slider and button placed on it.
   */
  public Dimension getPreferredSize() {
    Dimension size = new Dimension(330, 300);
    for (int i = 0; i < getComponentCount(); i++) {
      Rectangle r = getComponent(i).getBounds();
      // Keeps a 10 pixel margin past the rightmost and lowest component.
      size.width = Math.max(size.width, r.x + r.width + 10);
      size.height = Math.max(size.height, r.y + r.height + 10);
    }
    return size;
  }

  protected void paintComponent(Graphics g) {
    // The whole panel is cleared before the widgets paint over it.
    g.setColor(new Color(235, 235, 235));
    g.fillRect(0, 0, getWidth(), getHeight());
    for (int i = 0; i < widgets.size(); i++)
      ((Widget) widgets.elementAt(i)).paint(g);
  }
}
