package yoyo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helper for windows: keys sent to a component as the user types them, and waits for
 * windows.
 */
public class Screen {
  public static void onScreen(Runnable r) {
    try {
      SwingUtilities.invokeAndWait(r);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Presses and types one key on the component.
   */
  public static void key(final Component to, final int code, final char ch) {
    onScreen(new Runnable() {
      public void run() {
        long now = System.currentTimeMillis();
        to.dispatchEvent(new KeyEvent(to, KeyEvent.KEY_PRESSED, now, 0, code, ch));
        to.dispatchEvent(new KeyEvent(to, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, ch));
      }
    });
  }

  public static void enter(Component to) {
    key(to, KeyEvent.VK_ENTER, '\n');
  }

  /**
   * The showing window of the class, waited for up to five seconds, and then for a modal dialog
   * to settle as a user would.
   */
  public static <T extends Window> T window(Class<T> kind) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      Window[] all = Window.getWindows();
      for (int j = all.length - 1; j >= 0; j--)
        if (kind.isInstance(all[j]) && all[j].isShowing()) {
          Thread.sleep(300);
          return kind.cast(all[j]);
        }
      Thread.sleep(10);
    }
    throw new AssertionError("no " + kind.getName() + " showing");
  }

  public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
      Thread.sleep(10);
  }

  /**
   * The showing dialog with the title, waited for as window does.
   */
  public static Dialog dialog(String title) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
          Thread.sleep(300);
          return (Dialog) w;
        }
      }
      Thread.sleep(10);
    }
    throw new AssertionError("no dialog " + title);
  }

  /**
   * The first component of the kind inside, whose text is the label when one is given.
   */
  public static <T extends Component> T find(Container in, Class<T> kind, String label) {
    for (Component c : in.getComponents()) {
      if (kind.isInstance(c) && (label == null || label.equals(((AbstractButton) c).getText())))
        return kind.cast(c);
      T inside = c instanceof Container ? find((Container) c, kind, label) : null;
      if (inside != null)
        return inside;
    }
    return null;
  }

  public static void click(Container in, String label) {
    final AbstractButton b = find(in, AbstractButton.class, label);
    onScreen(() -> b.doClick());
  }
}
