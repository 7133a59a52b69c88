/*
 * Drives the AWT listener window, a Toplevel, through its text area and menu actions as a user
 * would, and checks the text the interpreter writes back. Changes to the window run on the event
 * thread through onScreen, while the test thread waits on the window's context with waitUntilDone
 * or Screen.waitFor before it asserts. Each test opens its own window, and close disposes every
 * window afterwards so that windows opened by "New" do not reach the next test.
 */
package yoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static yoyo.Screen.enter;
import static yoyo.Screen.onScreen;
import static yoyo.Screen.window;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The AWT listener window. */
public class AwtListenerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * The window under test, through which the helpers reach its text area cc and its context c.
   */
  Toplevel top;

  @After
  public void close() {
    Screen.closeAll();
  }

  Toplevel open() {
    // The anonymous Runnable can only assign to an element of a final local, so the window built
    // on the event thread is passed out through this one-element array.
    final Toplevel[] made = new Toplevel[1];
    onScreen(new Runnable() {
      public void run() {
        made[0] = new Toplevel("YoYo", true);
      }
    });
    return made[0];
  }

  static void typeLine(final Toplevel top, final String line) {
    onScreen(new Runnable() {
      public void run() {
        top.cc.append(line);
        // The caret goes to the end so that Enter acts on the last line; Enter is sent only after
        // invokeAndWait returns, so the text is already in place when the key arrives.
        top.cc.setCaretPosition(top.cc.getText().length());
      }
    });
    enter(top.cc);
    top.c.waitUntilDone();
  }

  /** Chooses the menu item, as the menu bar hands it to the window. */
  static void menu(final Toplevel top, final String label) {
    onScreen(new Runnable() {
      public void run() {
        // The event mimics what a menu bar sends: a fresh MenuItem as source and the label as the
        // action command, so the window picks its action by label without a real menu bar.
        top.actionPerformed(new ActionEvent(new MenuItem(label), ActionEvent.ACTION_PERFORMED, label));
      }
    });
  }

  @Test
  public void runsLinesStopsAtAKeyAndRewritesThemWithTheListenerFunction() throws Exception {
    top = open();
    typeLine(top, "print 3 + 4");
    // The greeting comes first, then each typed line echoed, then its output.
    assertEquals("Welcome to YoYo!\nprint 3 + 4\n7\n", top.cc.getText());
    onScreen(() -> {
      top.cc.append("while [true] [set x 1]");
      top.cc.setCaretPosition(top.cc.getText().length());
    });
    enter(top.cc);
    // The loop never ends by itself, so the key is pressed only once the context reports that it
    // is running; the key 'a' ends the line and the listener takes new lines again.
    Screen.waitFor(() -> top.c.runningnowp);
    Screen.key(top.cc, KeyEvent.VK_A, 'a');
    top.c.waitUntilDone();
    typeLine(top, "print 1 * 100");
    assertTrue(top.cc.getText(), top.cc.getText().endsWith("\n7\nwhile [true] [set x 1]\nprint 1 * 100\n100\n"));
    // From here each typed line is passed to the listener function and its result is run instead,
    // so "2 * 5" becomes "print 2 * 5" and prints 10.
    typeLine(top, "set-listener-function lambda [line] [to-string [\"print \" line]]");
    typeLine(top, "2 * 5");
    assertTrue(top.cc.getText().endsWith("\n2 * 5\n10\n"));
  }

  @Test
  public void menusOpenListenersLoadUrlsAndUndo() throws Exception {
    top = open();
    menu(top, "New");
    Toplevel second = window(Toplevel.class);
    assertTrue(second != top && second.getTitle().startsWith("Context #"));
    // Only the second window is disposed, which turns its isDisplayable false.
    menu(second, "Close Listener");
    assertFalse(second.isDisplayable());
    File procs = tmp.newFile("procs.yoyo");
    Files.write(procs.toPath(), "to triple x\noutput x * 3\nend\n".getBytes());
    // Open URL blocks on a modal TextDialog, so the menu is chosen on another thread while this
    // thread answers the dialog with the file's URI.
    new Thread(() -> menu(top, "Open URL...")).start();
    Screen.answer(procs.toURI().toString());
    // The file loads in the context, so the test waits until triple is bound globally.
    Screen.waitFor(() -> top.c.getGlobalObj().lookupValue(Symbol.lookup("triple")) != null);
    typeLine(top, "print triple 5");
    assertTrue(top.cc.getText().endsWith("print triple 5\n15\n"));
    // The text is kept so that Undo can be checked to take back exactly the appended "oops".
    String before = top.cc.getText();
    onScreen(() -> top.cc.append("oops"));
    Screen.waitFor(() -> top.cc.getText().endsWith("oops"));
    menu(top, "Undo");
    assertEquals(before, top.cc.getText());
  }
}
