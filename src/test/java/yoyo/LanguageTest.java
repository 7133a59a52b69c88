/*
 * Runs YoYo lines through a YoYoRun context and compares what they print, covering operator
 * priority, errors, procedures loaded from text or files, variables and objects, list and control
 * primitives, files, TCP packets, line reading and tracing, stopping a running line, and the
 * tokenizer. Each run call clears the kept output, so every assertion sees only that line's
 * printing. An error ends the rest of its line, but the context goes on to run the next one.
 */
package yoyo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The language, through a context as the listeners run it. */
public class LanguageTest {
  /**
   * JUnit makes a new instance for each test method, so every test gets a fresh context and no
   * definitions or variables carry over.
   */
  YoYoRun y = new YoYoRun();

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  String define(String procedures) {
    // The text is passed as an item rather than parsed, so load-from-string gets it whole,
    // newlines included, and splits it into procedure lines.
    return y.run(Symbol.lookup("load-from-string"), procedures);
  }

  @Test
  public void infixOperatorsBindByPriorityThenLeftToRight() {
    assertEquals("7\n", y.run("print 3 + 4"));
    assertEquals("10\n", y.run("print 2 * 3 + 4"));
    // The + binds before sum gathers its two inputs, so "sum 3 4 + 5" is sum 3 9, which is 12.
    assertEquals("12\n", y.run("print sum 3 4 + 5"));
    assertEquals("true\n", y.run("print 2 ^ 3 = 8"));
    // Equal priority goes left to right: (10 - 2) - 3 = 5, whereas 10 - (2 - 3) would give 11.
    assertEquals("5\n", y.run("print 10 - 2 - 3"));
    assertEquals("14\n", y.run("print (3 + 4) * 2"));
    assertEquals("true\n", y.run("print 1 < 2 and 3 > 2"));
    assertEquals("2\n", y.run("print 7 mod 5"));
    assertEquals("2.5\n", y.run("print 10 / 4"));
  }

  @Test
  public void errorsEndTheLineAndNameTheirCause() {
    // The first print runs before foo fails, so its 1 is kept and "print 2" never runs.
    assertEquals("1\nI don't know how to foo\n", y.run("print 1 foo print 2"));
    assertEquals("not enough inputs to +\n", y.run("print 1 +"));
    assertEquals("not enough inputs to sum\n", y.run("print sum 1"));
    assertEquals("[1] is not a number\n", y.run("print 1 + [1]"));
    assertEquals("3 is not a list\n", y.run("print first 3"));
    assertEquals("[] is empty\n", y.run("print first []"));
    assertEquals("ok\n", y.run("print \"ok\""));
    // The number is read as 2 and the trailing dot is left as a word of its own, which has no
    // procedure.
    assertEquals("2\nI don't know how to .\n", y.run("print 2."));
  }

  @Test
  public void proceduresLoadFromAFileWithLocalsAndObjects() throws Exception {
    File f = tmp.newFile("t.yoyo");
    FileWriter w = new FileWriter(f);
    w.write("to square x\noutput x * x\nend\n"
            + "to tally n\nlet [[total 0]]\ndotimes [i n] [set total total + i]\noutput total\nend\n"
            + "create-object point global\ninstance-var px 3\nto show-px\nprint px\nend\n");
    w.close();
    // load is given the path with its .yoyo ending removed and still finds t.yoyo.
    y.run("load \"file:" + f.getPath().replace(".yoyo", "") + "\"");
    assertEquals("25\n", y.run("print square 5"));
    assertEquals("6\n", y.run("print tally 4"));
    // create-object makes point a global object whose instance-var px and procedure show-px are
    // reached through the dotted form.
    assertEquals("3\n3\n", y.run("point.show-px print point.px"));
    // total was a let local of tally, so it is unbound once tally returns.
    assertEquals("I don't know how to total\n", y.run("print total"));
    assertEquals("cube defined as [n] body: [n * n * n]\n", y.run(Symbol.lookup("load-from-string-verbose"), "to cube n\nn * n * n\nend\n"));
  }

  @Test
  public void outputAndStopEndOnlyTheirProcedure() {
    define("to find n\ndotimes [i 10] [if i = n [output i * 10]]\noutput -1\nend\n"
           + "to upto n\nrepeat 5 [if n = 0 [stop] print n set n n - 1]\nend\n");
    // output leaves find from inside dotimes and if, so find 3 gives 30; for 20 the loop runs out
    // and output -1 is reached.
    assertEquals("30\n-1\n", y.run("print find 3 print find 20"));
    // stop ends only upto, so the print after it on the same line still runs.
    assertEquals("2\n1\ndone\n", y.run("upto 2 print \"done\""));
    // output at top level prints nothing and raises no error.
    assertEquals("", y.run("output 3"));
  }

  @Test
  public void lambdaMakesACallableFunction() {
    assertEquals("49\n", y.run("set f lambda [x] [x * x] print f 7"));
    assertEquals("<lambda [x] [x * x]>\n", y.run("print value-of \"f\""));
  }

  @Test
  public void variablesAreLocalObjectOrGlobal() {
    assertEquals("5\nnumber\nstring\nlist\nboolean\n",
                 y.run("set n 5 print n print type-of n print type-of \"s\" print type-of [1] print type-of true"));
    assertEquals("true\nfalse\n", y.run("print bound? \"n\" unset n print bound? \"n\""));
    // get-parameter on an unbound name gives false rather than an error.
    assertEquals("false\n", y.run("print get-parameter \"x\""));
    assertEquals("6\n", y.run("let [[x 2] [y 3]] print x * y"));
    // dlet binds d dynamically: show-d, called from with-d, sees it, and once with-d returns d is
    // unbound again.
    define("to show-d\nprint d\nend\nto with-d\ndlet [d 5]\nshow-d\nend\n");
    assertEquals("5\nfalse\n", y.run("with-d print bound? \"d\""));
  }

  @Test
  public void listPrimitives() {
    // item counts from 1, so item 2 of [a b c] is b.
    assertEquals("a\n[b c]\nc\n[a b]\nb\n3\n", y.run(
        "print first [a b c] print butfirst [a b c] print last [a b c] print butlast [a b c] print item 2 [a b c] print count [a b c]"));
    assertEquals("[0 1 2]\n[1 2 3]\n[1 2 3]\n[1 [2]]\n", y.run(
        "print fput 0 [1 2] print lput 3 [1 2] print sentence [1 2] 3 print list 1 [2]"));
    assertEquals("true\nfalse\ntrue\nfalse\n", y.run(
        "print member? 2 [1 2] print member? 5 [1 2] print empty? [] print list? 1"));
    assertEquals("item 4 of [a] does not exist\n", y.run("print item 4 [a]"));
  }

  @Test
  public void controlPrimitives() {
    assertEquals("yes\nb\n", y.run("if 1 < 2 [print \"yes\"] if 1 > 2 [print \"no\"] print ifelse 1 > 2 [\"a\"] [\"b\"]"));
    assertEquals("xx\n0\n1\na\nb\n3\n", y.run(
        "repeat 2 [type \"x\"] print \"\" dotimes [i 2] [print i] dolist [e [a b]] [print e] set n 0 while [n < 3] [set n n + 1] print n"));
    // run runs the list as a line and gives its last value, 7; the first expression's 3 is
    // dropped.
    assertEquals("7\n", y.run("print run [1 + 2 3 + 4]"));
    assertEquals("true is not a list\n", y.run("if 1 < 2 true"));
  }

  @Test
  public void objectsHoldFieldsAndMethods() {
    y.run("set o newobject setfield o \"a\" 5 set o.b 6");
    assertEquals("5\n5\n6\nfalse\n", y.run("print getfield o \"a\" print o.a print o.b print getfield o \"zz\""));
    define("create-object counter global\ninstance-var count 0\nto bump\nset count count + 1\noutput count\nend\n");
    assertEquals("1\n2\n", y.run("print counter.bump print counter.bump"));
    assertEquals("3\n", y.run("print \"abc\".length"));
    assertTrue(y.run("print o.zz").endsWith(" has no zz\n"));
    y.run("set p copyobject o set q copyobject p");
    // copyobject makes the copied object the parent of the copy, so q's parent is p.
    assertEquals(y.value("p"), ((YoYoObject) y.value("q")).getParent(y.c));
    // Killing the main context of the UberContext does not stop this context from running lines.
    y.ub.mainc.die();
    assertEquals("3\n", y.run("print \"abc\".length"));
  }

  @Test
  public void filesAndDirectories() throws Exception {
    String dir = tmp.getRoot().getPath();
    y.run("string->file \"hello\" \"" + dir + "/new.txt\"");
    assertEquals("hello\ntrue\ntrue\nfalse\n", y.run("print file->string \"" + dir + "/new.txt\" print file? \"file:" + dir
        + "/new.txt\" print directory? \"file:" + dir + "\" print directory? \"file:" + dir + "/new.txt\""));
    y.run("make-directory \"file:" + dir + "/d\" file-rename \"file:" + dir + "/new.txt\" \"file:" + dir + "/old.txt\"");
    String[] names = tmp.getRoot().list();
    Arrays.sort(names);
    assertArrayEquals(new String[] {"d", "old.txt"}, names);
    assertEquals("true\ntrue\n", y.run("print file-readable? \"file:" + dir + "/old.txt\" print file-writeable? \"file:" + dir + "/old.txt\""));
    assertEquals("file:" + tmp.getRoot().getCanonicalPath() + "/old.txt\n",
                 y.run("print file-canonical-path \"file:" + dir + "/d/../old.txt\""));
    assertEquals("file:/tmp/\n", y.run("cd \"file:/tmp\" print home-directory"));
  }

  @Test(timeout = 60000)
  public void tcpPacketsGoBothWays() throws Exception {
    // Port 0 lets the system pick a free port, which is read back from the ServerSocket that the
    // variable holds.
    y.run("set server tcp-open-receive 0");
    Socket client = new Socket(InetAddress.getLoopbackAddress(), ((ServerSocket) y.value("server")).getLocalPort());
    OutputStream out = client.getOutputStream();
    // A packet is a four-byte big-endian length, here 3, followed by that many bytes; 200 comes
    // back as 200, so the bytes are read unsigned.
    out.write(new byte[] {0, 0, 0, 3, 1, 2, (byte) 200});
    out.flush();
    assertEquals("[1 2 200]\n", y.run(
        "set s tcp-accept server print tcp-read-packet s tcp-send-packet s [4 5] tcp-close s tcp-close server"));
    DataInputStream in = new DataInputStream(client.getInputStream());
    // The reply [4 5] arrives with length 2, and the -1 after it shows that tcp-close closed the
    // connection.
    assertEquals(2, in.readInt());
    assertEquals(4, in.read());
    assertEquals(5, in.read());
    assertEquals(-1, in.read());
    client.close();

    y.run("set server tcp-open-receive 0");
    ServerSocket server = (ServerSocket) y.value("server");
    // With a small receive buffer the 200000 bytes arrive in many pieces, and the count of 200000
    // shows that tcp-read-packet gathers all of them; the write runs on its own thread because it
    // can block until the context reads.
    server.setReceiveBufferSize(4096);
    Socket big = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
    new Thread(() -> {
      try {
        big.getOutputStream().write(ByteBuffer.allocate(4 + 200000).putInt(200000).array());
      } catch (Exception e) {
      }
    }).start();
    assertEquals("200000\n", y.run("set s tcp-accept server print count tcp-read-packet s tcp-close s tcp-close server"));
    big.close();
  }

  @Test
  public void textLinesTracingAndConversions() {
    String nl = "integer->ascii 10";
    // integer->ascii 10 gives a newline, so the line string holds two lines.
    y.run("set-line-string to-string [\"one\" " + nl + " \"two\"]");
    // get-line-number is 1 after the first read, and read-line gives false once the lines run out.
    assertEquals("one\n1\ntwo\nfalse\n", y.run("print read-line print get-line-number print read-line print read-line"));
    // Only the given pair is counted, so the stray ] does not matter, while a ) before any ( is
    // unbalanced.
    assertEquals("true\nfalse\n", y.run("print balanced? \"b ( c a]\" \"(\" \")\" print balanced? \"b a )]\" \"(\" \")\""));
    assertEquals("a1b\n42\n65\n", y.run("print to-string [\"a\" 1 \"b\"] print unquote \"42\" print ascii->integer \"A\""));
    define("to square x\noutput x * x\nend\n");
    assertEquals("Tracing [<square: lambda [x]>]\nsquare 3\nsquare outputs 9\n9\n", y.run("trace \"square\" print square 3"));
    assertEquals("Tracing []\n4\n", y.run("untrace \"square\" print square 2"));
  }

  @Test
  public void stopEndsARunningLineOnly() throws Exception {
    // runList returns without waiting, so 200 ms later the loop is still running when stop is
    // called.
    y.c.runList(Reader.read("repeat 100000000 [set x 1]"));
    Thread.sleep(200);
    assertTrue(y.c.runningnowp);
    y.c.stop();
    y.c.waitUntilDone();
    // x was set by the stopped loop and keeps its value afterwards.
    assertEquals("1\n", y.run("print x"));
  }

  @Test
  public void tokensSplitWordsNumbersAndStrings() {
    // Dots, brackets, parentheses and colons are tokens of their own, and a string keeps its
    // quotes and escapes as written.
    assertEquals(Arrays.asList("o", ".", "a", "2.5", "\"a \"b\" \\c\"", "[", "x", "]", "(", "y", ")", ":", "z"),
                 new Tokenizer("o.a 2.5 \"a \\\"b\\\" \\\\c\" [x](y):z").tokenize());
    // Only the given pair is checked, so an open [ is ignored; "] [" fails because ] comes before
    // any [.
    assertTrue(new Tokenizer("[a b").balancedp("(", ")"));
    assertTrue(!new Tokenizer("] [").balancedp("[", "]"));
  }
}
