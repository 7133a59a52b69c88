/*
 * Drives the Swing listener window, a JToplevel, through typed lines, keys and menu bar items, and
 * checks its text, its font and what its context runs. Work on the window goes through the event
 * thread, and typeLine waits both for the context and for the event queue, because the window
 * edits its text there after a line finishes. Dialogs are answered from the test thread while the
 * line or menu choice that opened them blocks on another thread. Every window is disposed after
 * each test.
 */
package yoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static yoyo.Screen.answer;
import static yoyo.Screen.enter;
import static yoyo.Screen.menu;
import static yoyo.Screen.onScreen;
import static yoyo.Screen.window;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Swing listener window. */
public class SwingListenerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  JToplevel top;

  @After
  public void close() {
    Screen.closeAll();
  }

  JToplevel open() {
    // A one-element array carries the window out of the Runnable built on the event thread.
    final JToplevel[] made = new JToplevel[1];
    onScreen(new Runnable() {
      public void run() {
        made[0] = new JToplevel("YoYo", true);
      }
    });
    return made[0];
  }

  /**
   * Types the line at the end of the text, presses Enter and waits until it has run and its
   * bullet, which done removes on the event thread, is gone.
   */
  static void typeLine(final JToplevel top, final String line) {
    onScreen(new Runnable() {
      public void run() {
        top.cc.append(line);
        top.cc.setCaretPosition(top.cc.getText().length());
      }
    });
    enter(top.cc);
    top.c.waitUntilDone();
    // An empty invokeAndWait returns only after everything already queued has run, including the
    // removal of the bullet.
    onScreen(() -> {});
  }

  @Test
  public void runsLinesAndStopsAtAKey() throws Exception {
    top = open();
    typeLine(top, "print 3 + 4");
    typeLine(top, "foo");
    assertEquals("Welcome to YoYo!\nprint 3 + 4\n7\nfoo\nI don't know how to foo\n", top.cc.getText());
    onScreen(new Runnable() {
      public void run() {
        top.cc.append("while [true] [set x 1]");
      }
    });
    enter(top.cc);
    Screen.waitFor(() -> top.c.runningnowp);
    // While the line runs, the window marks it with a bullet placed before its newline.
    assertTrue(top.cc.getText().endsWith("]\u25cf\n"));
    Screen.key(top.cc, KeyEvent.VK_A, 'a');
    top.c.waitUntilDone();
    onScreen(() -> {
      top.cc.append("print 2 * 21");
      // The caret is put two characters back, inside the line; Enter still runs the whole line,
      // and its output lands after it, as the assertion shows.
      top.cc.setCaretPosition(top.cc.getText().length() - 2);
    });
    enter(top.cc);
    top.c.waitUntilDone();
    onScreen(() -> {});
    assertTrue(top.cc.getText().endsWith("\nwhile [true] [set x 1]\nprint 2 * 21\n42\n"));
  }

  @Test
  public void bootFileLoadsCdsAndRunsStartup() throws Exception {
    File boot = tmp.newFile("boot.yoyo");
    File home = new File(tmp.getRoot(), "home.txt");
    Files.write(boot.toPath(), ("to startup\nstring->file home-directory \"" + home + "\"\nend\n").getBytes());
    // readArgs takes a directory and a boot file; the new window changes to the directory, loads
    // the file and runs its startup procedure, which writes home-directory to home.txt. The
    // finally block resets both arguments to empty strings so that later windows do not load the
    // boot file.
    JToplevel.readArgs(new String[] {tmp.getRoot().getPath(), boot.getPath()});
    try {
      open().c.waitUntilDone();
    } finally {
      JToplevel.readArgs(new String[] {"", ""});
    }
    // home-directory is the directory as a file: URL with a trailing slash.
    assertEquals("file:" + tmp.getRoot().getPath() + "/", new String(Files.readAllBytes(home.toPath())));
  }

  @Test
  public void fileMenuOpensAndClosesListeners() throws Exception {
    top = open();
    menu(top, "New");
    JToplevel second = window(JToplevel.class);
    assertTrue(second != top && second.getTitle().startsWith("Context #"));
    menu(second, "Close Listener");
    assertFalse(second.isDisplayable());
    File procs = tmp.newFile("procs.yoyo");
    Files.write(procs.toPath(), "to triple x\noutput x * 3\nend\n".getBytes());
    // Open URL waits on a dialog, so it is chosen on another thread while answer fills in the
    // file's URI.
    new Thread(() -> menu(top, "Open URL...")).start();
    answer(procs.toURI().toString());
    Screen.waitFor(() -> top.c.getGlobalObj().lookupValue(Symbol.lookup("triple")) != null);
    typeLine(top, "print triple 5");
    assertTrue(top.cc.getText().endsWith("print triple 5\n15\n"));
  }

  @Test
  public void editAndFontMenusActOnTheText() throws Exception {
    top = open();
    menu(top, "Select All");
    menu(top, "Copy");
    menu(top, "Cut");
    // After Select All and Copy, Cut leaves the text empty while the greeting stays on the
    // clipboard.
    assertEquals("", top.cc.getText());
    menu(top, "Paste");
    menu(top, "Paste");
    assertEquals("Welcome to YoYo!\nWelcome to YoYo!\n", top.cc.getText());
    // Two Pastes give the greeting twice, and Undo takes back only the last one.
    menu(top, "Undo");
    assertEquals("Welcome to YoYo!\n", top.cc.getText());
    // The "24" item of the font menu sets the text's font size.
    menu(top, "24");
    assertEquals(24, top.cc.getFont().getSize());
  }

  @Test
  public void getStringAsksAndListenerFunctionRewritesLines() throws Exception {
    top = open();
    // get-string blocks its line until the dialog is answered, so the line is typed on its own
    // thread; answering null presses Cancel, and get-string then gives false.
    Thread line = new Thread(() -> typeLine(top, "print get-string \"name?\""));
    line.start();
    answer("Ada");
    line.join();
    line = new Thread(() -> typeLine(top, "print get-string \"name?\""));
    line.start();
    answer(null);
    line.join();
    assertTrue(top.cc.getText().endsWith("Ada\nprint get-string \"name?\"\nfalse\n"));
    // The listener function turns "3 + 4" into "print 3 + 4", which prints 7.
    typeLine(top, "set-listener-function lambda [line] [to-string [\"print \" line]]");
    typeLine(top, "3 + 4");
    assertTrue(top.cc.getText().endsWith("\n3 + 4\n7\n"));
  }
}
