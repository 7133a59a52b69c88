package solsario;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * A part of the interface that JInterface paints at its position and hands the mouse events to.
 * A widget checks for itself whether an event is inside it.
 */
public abstract class Widget {
  /**
   * The next id for images loaded through the interface's MediaTracker.
   */
  public static int trackerID = 0;
  public JInterface parent;
  public Rectangle position;
  public Image image;

  public Widget(JInterface parent) {
    this.parent = parent;
  }

  /**
   * A widget of the size of its image, which must be loaded already.
   */
  public Widget(JInterface parent, Image image) {
    this(parent);
    this.image = image;
    // AWT gives -1 for the size of an image not loaded yet, which would give the widget a negative
    // size.
    position = new Rectangle(0, 0, image.getWidth(parent), image.getHeight(parent));
  }

  public abstract void paint(Graphics g);

  /**
   * By default a widget ignores the mouse.
   */
  public void mousePressed(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
  }
}
