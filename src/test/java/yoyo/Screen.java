package yoyo;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Test helper for windows: keys sent to a component as the user types them, and waits for
 * windows.
 */
public class Screen {
  public static void onScreen(Runnable r) {
    try {
      // invokeAndWait throws an Error when called on the event thread, so these helpers must be
      // called from another thread. Checked exceptions are wrapped so callers need not declare
      // them.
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
        // Both events share one time stamp. A KEY_TYPED event must carry VK_UNDEFINED as its key
        // code, or AWT rejects it.
        to.dispatchEvent(new KeyEvent(to, KeyEvent.KEY_PRESSED, now, 0, code, ch));
        to.dispatchEvent(new KeyEvent(to, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, ch));
      }
    });
  }

  public static void enter(Component to) {
    key(to, KeyEvent.VK_ENTER, '\n');
  }

  /**
   * The newest showing window that is wanted, waited for up to five seconds, and then for a modal
   * dialog to settle as a user would.
   */
  static Window await(java.util.function.Predicate<Window> wanted, String what) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      Window[] all = Window.getWindows();
      for (int j = all.length - 1; j >= 0; j--)
        if (all[j].isShowing() && wanted.test(all[j])) {
          // The pause lets a modal dialog finish showing before it is used.
          Thread.sleep(300);
          return all[j];
        }
      Thread.sleep(10);
    }
    // This is reached after about 500 x 10 ms, five seconds, with no wanted window showing.
    throw new AssertionError("no " + what + " showing");
  }

  public static <T extends Window> T window(Class<T> kind) throws InterruptedException {
    return kind.cast(await(w -> kind.isInstance(w), kind.getName()));
  }

  /**
   * Answers the TextDialog that shows: types the text and presses OK, or presses Cancel when the
   * text is null.
   */
  public static void answer(String text) throws InterruptedException {
    TextDialog ask = window(TextDialog.class);
    if (text != null)
      ask.field.setText(text);
    Button pressed = text == null ? ask.cancel : ask.ok;
    // An ActionEvent sent straight to the button reaches its action listeners as a click would.
    pressed.dispatchEvent(new ActionEvent(pressed, ActionEvent.ACTION_PERFORMED, pressed.getLabel()));
  }

  public static void closeAll() {
    // This disposes every window in the JVM, including those that earlier tests left open.
    for (Window w : Window.getWindows())
      w.dispose();
  }

  /**
   * Chooses the item of the window's menu bar that has the label.
   */
  public static void menu(JFrame window, String label) {
    for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++) {
      JMenu menu = window.getJMenuBar().getMenu(m);
      for (int i = 0; i < menu.getItemCount(); i++) {
        final JMenuItem item = menu.getItem(i);
        // JMenu.getItem gives null for a separator.
        if (item != null && item.getText().equals(label)) {
          onScreen(() -> item.doClick());
          return;
        }
      }
    }
    throw new AssertionError("no menu item " + label);
  }

  public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
    // The wait gives up silently after about five seconds; the caller's next assertion then fails
    // instead.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
      Thread.sleep(10);
  }

  /**
   * The showing dialog with the title, waited for as window does.
   */
  public static Dialog dialog(String title) throws InterruptedException {
    return (Dialog) await(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle()), "dialog " + title);
  }

  /**
   * The first component of the kind inside, whose text is the label when one is given.
   */
  public static <T extends Component> T find(Container in, Class<T> kind, String label) {
    for (Component c : in.getComponents()) {
      // With a label, the match is cast to AbstractButton, so the kind must be a button kind.
      if (kind.isInstance(c) && (label == null || label.equals(((AbstractButton) c).getText())))
        return kind.cast(c);
      // The search is depth first: a component is checked before its children.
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
