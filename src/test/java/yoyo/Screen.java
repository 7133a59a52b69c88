package yoyo;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;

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
}
