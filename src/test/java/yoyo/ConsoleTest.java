/*
 * Runs the text console, YoYo.main, on a thread of its own with System.in fed from a pipe and
 * System.out captured, and checks what each typed line prints. A line counts as finished once one
 * more "> " prompt appears than there was before it was sent, which type and waitForPrompts rely
 * on. The original streams are restored after each test.
 */
package yoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The console, fed one line at a time as a user types. */
public class ConsoleTest {
  InputStream oldIn = System.in;
  PrintStream oldOut = System.out;
  /**
   * Bytes written here reach the console through the PipedInputStream that start sets as
   * System.in.
   */
  PipedOutputStream typed = new PipedOutputStream();
  ByteArrayOutputStream shown = new ByteArrayOutputStream();
  Thread console;

  @Before
  public void start() throws Exception {
    System.setIn(new PipedInputStream(typed));
    System.setOut(new PrintStream(shown, true));
    console = new Thread() {
      public void run() {
        try {
          YoYo.main(new String[0]);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    };
    console.start();
    // Waits for the first prompt, so every test begins after the greeting.
    waitForPrompts(1);
  }

  @After
  public void restore() {
    System.setIn(oldIn);
    System.setOut(oldOut);
  }

  String text() {
    return shown.toString().replace("\r", "");
  }

  void waitForPrompts(int n) throws InterruptedException {
    // With limit -1 trailing empty pieces are kept, so n prompts give n + 1 pieces; the loop polls
    // every 10 ms until more than n prompts show, for about five seconds at most, and returns
    // without failing if they never do.
    for (int i = 0; i < 500 && text().split("> ", -1).length <= n; i++)
      Thread.sleep(10);
  }

  String type(String line) throws Exception {
    int before = text().length();
    int prompts = text().split("> ", -1).length;
    typed.write((line + "\n").getBytes());
    typed.flush();
    waitForPrompts(prompts);
    // Only the text printed after the line was sent, ending with the new prompt, such as "7\n> "
    // for "print 3 + 4".
    return text().substring(before);
  }

  @Test
  public void runsLinesGivesHelpAndExits() throws Exception {
    assertTrue(text().startsWith("Welcome to YoYo!\nYou are in context #"));
    assertEquals("7\n> ", type("print 3 + 4"));
    assertEquals("I don't know how to foo\n> ", type("foo"));
    assertTrue(type("?").contains("Type '#detach' to exit YoYo and leave this context running."));
    assertEquals("10\n> ", type("print 2 * 3 + 4"));
    typed.write("exit\n".getBytes());
    typed.flush();
    console.join(5000);
    assertFalse(console.isAlive());
  }

  @Test
  public void endOfInputEndsTheSession() throws Exception {
    type("print 1");
    // Closing the pipe gives the console end of input, which ends the session just as exit does.
    typed.close();
    console.join(5000);
    assertFalse(console.isAlive());
  }
}
