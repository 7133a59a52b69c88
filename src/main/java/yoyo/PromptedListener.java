/*
 * Runs an interactive session over a reader and writer. Each line typed after the prompt is either
 * a session command (help, logout, detach, attach or destroy a numbered context) or YoYo code
 * handed to context c. After running code, the loop spins until done clears the wait flag. Fields
 * ub and c must be set, by attach or otherwise, before run, printHello or printHelp use them.
 */
package yoyo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

class PromptedListener implements Runnable, YoYoCaller {
  BufferedReader in;
  PrintWriter out;
  static String prompt = "> ";
  boolean done = true;
  UberContext ub;
  Context c;
  /**
   * Cleared by done when a run finishes; volatile so the loop in waitUntilOver sees the change
   * even when done is called on another thread.
   */
  volatile boolean wait = true;
  /*
    ---------------------------------------------------------------------------
    Constructors
    ---------------------------------------------------------------------------
    */
  PromptedListener(BufferedReader inarg, PrintWriter outarg) {
    in = inarg;
    out = outarg;
  }
  
  /*
    ---------------------------------------------------------------------------
    Interface to Runnable and YoYoCaller
    ---------------------------------------------------------------------------
    */
  public void run() {
    String lastLine = "";
    try {
      while (true) {
	print(prompt);
	// Characters typed while the previous command ran are put in front of the next line. At the
	// end of input only they are left, and after them the empty line ends the session.
	String next = in.readLine();
	String line = (lastLine + (next == null ? "" : next)).trim();
	// Re-armed before any command runs, so a done call for the coming run can't be undone by a
	// later reset.
	wait = true;
	if (line.equals("")) {
	  println();
	  break;
	}
	else if (line.equals("?")) printHelp();
	else if (line.equals("#logout") || line.equals("exit") || line.equals("bye")) {
	  // Logs out the attached context's user before closing both streams, whereas #detach below
	  // only closes the streams and leaves the context running.
	  ub.logoutUser();
	  in.close();
	  out.close();
	  break;
	} else if (line.equals("#detach")) {
	  in.close();
	  out.close();
	  break;
	} else if (line.startsWith("#attach ")) {
	  attach(line);
	} else if (line.startsWith("#destroy ")) {
	  // Ends the session only when the destroyed context is the one this listener is attached to.
	  if (destroy(line)) {
	    in.close();
	    out.close();
	    break;
	  }
	} else {
	  runLine(line);
	  // Blocks until done and returns whatever was typed meanwhile, to become the start of the
	  // next line.
	  lastLine = waitUntilOver();
	}
      }
    } catch (IOException e) {
      println("error reading line from input");
      LogoError.error("Error reading line from input");
    }
  }
  public String waitUntilOver() {
    StringBuffer sb = new StringBuffer();
    try {
      // Reads one ready character at a time and yields otherwise, so text typed during the run is
      // kept rather than lost.
      while (wait) {
	if (in.ready()) {
	  char ch = (char) in.read();
	  sb.append(ch);
	} else {
	  Thread.currentThread().yield();
	}
      }
      return sb.toString();
    } catch (IOException e) {
      println("error reading line from input");
      LogoError.error("Error reading line from input");
      return null;
    }

  }
  void runLine(String line) {
    c.runList(Reader.read(line));
  }
  public void done(Context cin) {
    wait = false; 
  }
    
  /*
    ---------------------------------------------------------------------------
    Interface to outside world
    ---------------------------------------------------------------------------
    */
    
  public void println(String s) {
    out.println(s);
  }
  public void print(String s) {
    out.print(s); out.flush();
  }
  public void println() {
    out.println();
  }
  public void attach(String s) {
    // Dropping seven characters removes "#attach" and trim removes the space, so "#attach 3" gives
    // "3".
    s = s.substring(7).trim();
    try {
      int id = Integer.parseInt(s);
      UberContext uc = UberContext.getUberContext(id);
      if (uc != null) {
	ub = uc;
	// Redirects the context's output and completion notices to this listener, so results print
	// here and done ends the wait.
	c = uc.mainc;
	c.out = out;
	c.caller = this;
      } else {
	out.println("Sorry, context #" + id + " does not exist.");
      }
    } catch (Exception e) {
      out.println(s + " is not a number");
    }
  }
  public boolean destroy(String s) {
    // Eight characters is "#destroy", so "#destroy 12" gives "12".
    s = s.substring(8).trim();
    try {
      int id = Integer.parseInt(s);
      UberContext uc = UberContext.getUberContext(id);
      if (uc != null) {
	uc.logoutUser();
	if (ub == uc) return true;
	else return false;
      } else {
	out.println("Sorry, context #" + id + " does not exist.");
      }
    } catch (Exception e) {
      out.println(s + " is not a number");
    }
    return false;
  }
    
  public void printHello() {
    this.println("Welcome to YoYo!");
    this.println("You are in context #" + ub.id);
    this.println("Type '?' for help.");
    this.println();
  }
  public void printHelp() {
    this.println("You are in context #" + ub.id);
    this.println();
    this.println("Type any YoYo command or type '#logout' to exit.");
    this.println("Type '#attach <num>' to switch into a particular YoYo context.");
    this.println("Type '#detach' to exit YoYo and leave this context running.");
    this.println("Type '#destroy <num>' to destroy a particular context.");
    this.println("Type '?' for this help screen.");
    this.println();
  }
}
