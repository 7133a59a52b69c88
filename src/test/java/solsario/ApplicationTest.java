/*
 * Drives the whole application through its Swing components. Each test builds a fresh Application,
 * feeds lines to its command centers, sends synthetic mouse, key and window events, and checks the
 * output window, the command-center text and the agent state. The helpers carry every interaction:
 * run types a line and waits for the command to finish, output reads what was printed, and mouse
 * dispatches an event straight to a component. Component work goes through onScreen, and waitFor
 * polls until the interpreter reaches the expected state. Each test stops all running processes
 * and closes every window afterwards, so no state carries into the next.
 */
package solsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static yoyo.Screen.onScreen;
import static yoyo.Screen.waitFor;
import static yoyo.Screen.window;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import yoyo.JCommandCenter;
import yoyo.JToplevel;
import yoyo.Screen;

/** The application, its command centers, windows, painting and procedures. */
public class ApplicationTest {
  /**
   * Built anew for each test by start. The command centers, the output window, the interface
   * panel, and the object holding the patch canvas and the running processes are all reached
   * through it.
   */
  Application app;

  @Before
  public void start() throws Exception {
    // The canonical current directory, as a URL, is the base the Application is given. It is
    // computed first and held final so the lambdas can capture it.
    final URL here = new File(".").getCanonicalFile().toURI().toURL();
    // Construction and showing happen inside onScreen, as does every other touch of the components
    // in these tests.
    onScreen(() -> app = new Application(here));
    onScreen(() -> app.setVisible(true));
  }

  @After
  public void close() {
    // Running processes are stopped before the windows close, so a long repeat from one test
    // cannot keep printing into the next.
    app.sl.stopAllSolsaRio();
    Screen.closeAll();
  }

  /** Types the line into the command center, presses Enter and waits until its bullet is gone. */
  static void run(final JSLCommand cmd, final String line) throws Exception {
    type(cmd, line);
    waitFor(() -> !cmd.getText().contains("\u25cf"));
  }

  static void type(final JSLCommand cmd, final String line) {
    onScreen(() -> {
      cmd.append(line);
      // The caret is moved to the end so that the Enter sent next acts on the line just appended.
      cmd.setCaretPosition(cmd.getText().length());
    });
    Screen.enter(cmd);
  }

  String output() throws Exception {
    // A fixed 100 ms pause gives printed text time to reach the output window, since run only
    // waits for the bullet to leave the command center.
    Thread.sleep(100);
    return app.output.getContents();
  }

  static void mouse(final Component on, final int id, final int x, final int y, final int clicks) {
    // The event carries no modifiers and is not a popup trigger. Dispatching it directly to the
    // component means no real pointer is needed.
    onScreen(() -> on.dispatchEvent(new MouseEvent(on, id, System.currentTimeMillis(), 0, x, y, clicks, false)));
  }

  @Test
  public void startOpensTheThreeWindowsWithOneMenuBar() {
    assertTrue(app.isShowing() && app.jcc.isShowing() && app.output.isShowing());
    // All three frames are expected to carry the same first three menus.
    for (JFrame w : new JFrame[] {app, app.jcc, app.output})
      assertEquals("File Edit Windows", w.getJMenuBar().getMenu(0).getText() + " " + w.getJMenuBar().getMenu(1).getText()
                   + " " + w.getJMenuBar().getMenu(2).getText());
    assertTrue(app.iface.isShowing() && app.sl.patchcanvas.isShowing());
  }

  @Test
  public void observerCenterRunsPrintsErrorsClearsAndOpensYoYo() throws Exception {
    JSLCommand obs = app.jcc.observer;
    run(obs, "print 3 + 4");
    assertEquals("7\n", output());
    run(obs, "fd 1");
    // Errors stay in the command center: the unknown command and its message are appended after
    // the echoed lines, while print output goes to the output window.
    assertEquals("print 3 + 4\nfd 1\nI don't know how to fd\n", obs.getText());
    run(obs, "cc");
    assertEquals("", obs.getText());
    run(obs, "print 1");
    run(obs, "clear-command-center");
    assertEquals("", obs.getText());
    // Typed without run, so the test does not wait for the bullet; window then finds the yoyo
    // window this opens.
    type(obs, "%yoyo");
    JToplevel yoyo = window(JToplevel.class);
    JCommandCenter listener = Screen.find(yoyo, JCommandCenter.class, null);
    onScreen(() -> listener.append("print bound? \"compile-observer-cc\""));
    Screen.enter(listener);
    // The listener is expected to report the quoted name as bound, printing true on a line of its
    // own.
    waitFor(() -> listener.getText().endsWith("true\n"));
    assertTrue(listener.getText().endsWith("\ntrue\n"));
  }

  @Test
  public void turtleAndPatchCentersRunForEachAgentAndStop() throws Exception {
    run(app.jcc.turtle, "print who");
    // print who runs once per turtle in no fixed order, so the lines are sorted before being
    // compared with turtles 0, 1 and 2.
    String[] lines = output().split("\n");
    Arrays.sort(lines);
    assertEquals("[0, 1, 2]", Arrays.toString(lines));
    onScreen(() -> app.output.ta.setText(""));
    run(app.jcc.patch, "print pxcor + pycor * 10");
    // Expects 100 printed lines from the patch center, one for each patch it runs on.
    assertEquals(100, output().split("\n").length);
    run(app.jcc.patch, "fd 1");
    assertTrue(app.jcc.patch.getText().endsWith("fd 1\nI don't know how to fd\n"));
    type(app.jcc.turtle, "repeat 100000 [print who]");
    // The long repeat keeps one process per turtle alive, three in all, long enough for both ways
    // of stopping to be tested.
    waitFor(() -> app.sl.processes.size() == 3);
    // Escape in the command center is the first way to stop: all three processes end, the bullet
    // clears, and runningp is expected to be false.
    Screen.key(app.jcc.turtle, KeyEvent.VK_ESCAPE, (char) KeyEvent.VK_ESCAPE);
    waitFor(() -> app.sl.processes.isEmpty() && !app.jcc.turtle.getText().contains("\u25cf"));
    assertFalse(app.jcc.turtle.runningp);
    type(app.jcc.turtle, "repeat 100000 [print who]");
    waitFor(() -> app.sl.processes.size() == 3);
    // Editing the command center while it runs is the second way; appending a single space is
    // expected to empty the process list.
    onScreen(() -> app.jcc.turtle.append(" "));
    waitFor(() -> app.sl.processes.isEmpty());
    assertTrue(app.sl.processes.isEmpty());
  }

  @Test
  public void doubleClickOpensACommandCenterForTheTurtleOrPatch() throws Exception {
    // Three pixels into the patch five patch widths right and five down, where turtle 1 is
    // expected to stand; a double click there opens that turtle's own center.
    Point turtle1 = new Point(5 * PatchCanvas.patchSize + 3, 5 * PatchCanvas.patchSize + 3);
    mouse(app.sl.patchcanvas, MouseEvent.MOUSE_CLICKED, turtle1.x, turtle1.y, 2);
    JFrame one = window(JFrame.class);
    assertEquals("Turtle 1 Command Center", one.getTitle());
    JSLCommand cmd = Screen.find(one, JSLCommand.class, null);
    run(cmd, "print who");
    assertEquals("1\n", output());
    // Point (3, 3) lies in patch (0, 0), so the double click is expected to open that patch's
    // center instead.
    mouse(app.sl.patchcanvas, MouseEvent.MOUSE_CLICKED, 3, 3, 2);
    JFrame patch = window(JFrame.class);
    assertEquals("Patch (0, 0) Command Center", patch.getTitle());
  }

  @Test
  public void nothingRunsWhileTheMainWindowIsMinimized() throws Exception {
    // Only the window event is sent and the frame is not really minimized, so the refusal depends
    // on the application reacting to this event.
    onScreen(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_ICONIFIED)));
    run(app.jcc.observer, "print 5");
    // The refusal is written into the command center and nothing is printed, which the exact "5\n"
    // checked below confirms.
    assertTrue(app.jcc.observer.getText().endsWith("Can't run the command center: the main window is minimized.\n"));
    onScreen(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_DEICONIFIED)));
    run(app.jcc.observer, "print 5");
    assertEquals("5\n", output());
  }

  @Test
  public void outputWindowEditMenu() throws Exception {
    run(app.jcc.observer, "print \"hello\"");
    Screen.menu(app.output, "Select All");
    // Copy puts hello on the clipboard before Clear, so Paste restores exactly the cleared text.
    Screen.menu(app.output, "Copy");
    Screen.menu(app.output, "Clear");
    assertEquals("", app.output.getContents());
    Screen.menu(app.output, "Paste");
    assertEquals("hello\n", app.output.getContents());
  }

  @Test
  public void paintToolsPaletteAndPenPaintPatches() throws Exception {
    JInterface iface = app.iface;
    // A press at (12, 46) is expected to select the pen tool and leave the main toolbar with no
    // button down.
    mouse(iface, MouseEvent.MOUSE_PRESSED, 12, 46, 1);
    assertEquals(Painttool.PEN, iface.painttool.buttonDown);
    assertEquals(Painttool.NONE, iface.getToolbar().buttonDown);
    // The point (52, 118) is five 8-pixel steps right of 10 and two below 100, each plus 2, and is
    // expected to select color 25.
    mouse(iface, MouseEvent.MOUSE_PRESSED, 10 + 5 * 8 + 2, 100 + 2 * 8 + 2, 1);
    assertEquals(25, iface.colortool().curcolor);
    mouse(app.sl.patchcanvas, MouseEvent.MOUSE_PRESSED, 1, 1, 1);
    // A drag into the next patch paints it too, so both (0, 0) and (1, 0) take color 25.
    mouse(app.sl.patchcanvas, MouseEvent.MOUSE_DRAGGED, PatchCanvas.patchSize + 1, 1, 1);
    assertEquals(25.0, app.sl.patchAt(0, 0).color(), 0);
    assertEquals(25.0, app.sl.patchAt(1, 0).color(), 0);
    // 24 pixels below the pen is the eraser, which sets patch (0, 0) back to 0.
    mouse(iface, MouseEvent.MOUSE_PRESSED, 12, 46 + 24, 1);
    assertEquals(Painttool.ERASER, iface.painttool.buttonDown);
    mouse(app.sl.patchcanvas, MouseEvent.MOUSE_PRESSED, 1, 1, 1);
    assertEquals(0.0, app.sl.patchAt(0, 0).color(), 0);
    // Choosing toolbar button 1 at (12, 12) releases the paint tool, so a later press on patch (1,
    // 0) leaves its color at 25.
    mouse(iface, MouseEvent.MOUSE_PRESSED, 12, 12, 1);
    assertEquals(1, iface.getToolbar().buttonDown);
    assertEquals(Painttool.NONE, iface.painttool.buttonDown);
    mouse(app.sl.patchcanvas, MouseEvent.MOUSE_PRESSED, PatchCanvas.patchSize + 1, 1, 1);
    assertEquals(25.0, app.sl.patchAt(1, 0).color(), 0);
  }

  @Test
  public void restoreShapesGivesTurtlesTheirDefaultShapeUnlessCancelled() throws Exception {
    run(app.jcc.turtle, "set shape \"square\"");
    for (String answer : new String[] {"Cancel", "Restore"}) {
      // The menu item opens a modal dialog, so it is clicked on a thread of its own while this
      // thread waits for the dialog and answers it.
      new Thread(() -> Screen.menu(app, "Restore Shapes...")).start();
      JRestoreShapesDialog d = window(JRestoreShapesDialog.class);
      Screen.click(d, answer);
      onScreen(() -> app.output.ta.setText(""));
      run(app.jcc.turtle, "print shape");
      // Cancel is answered first, so the turtles still have the square shape; only after Restore
      // do all three report the turtle shape.
      assertEquals(answer.equals("Cancel") ? "square\nsquare\nsquare\n" : "turtle\nturtle\nturtle\n", output());
    }
  }

  @Test
  public void changedProceduresAreCompiledBeforeTheNextCommand() throws Exception {
    // The procedures text is changed without running anything; the next command is expected to
    // compile it first.
    onScreen(() -> app.jcc.procedures.setText("to double x\noutput x * 2\nend\n"));
    run(app.jcc.observer, "print double 4");
    assertEquals("8\n", output());
    onScreen(() -> {
      app.output.ta.setText("");
      app.jcc.procedures.setText("to broken [x]\nend\n");
    });
    run(app.jcc.observer, "print double 5");
    // Compiling the broken procedures reports a java.lang.ArrayStoreException in the output
    // window, while the command center keeps only the echoed line.
    assertTrue(output().startsWith("java.lang.ArrayStoreException"));
    assertTrue(app.jcc.observer.getText().endsWith("print double 5\n"));
    onScreen(() -> app.jcc.procedures.setText("to double x\noutput x * 2\nend\n"));
    run(app.jcc.observer, "print double 5");
    // Uses endsWith because the earlier exception text is still in the output window.
    assertTrue(output().endsWith("10\n"));
  }
}
