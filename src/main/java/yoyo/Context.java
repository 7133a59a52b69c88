package yoyo;

import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

/**
 * One line of YoYo evaluation: the state the evaluator works on, and a worker thread that runs the
 * queued lists one after another. Each queued list runs with its own streams and caller, and the
 * caller is told when it is done.
 */
public class Context implements Runnable {
  /**
   * The value of a list that gave no value.
   */
  public static final Object novalue = new Object();

  /**
   * The list being evaluated, with ilistposptr the index of its next item; evalList and evalOne
   * save and restore both.
   */
  public Object[] ilist = new Object[0];
  public int ilistposptr;
  public int nargs;
  public Locals locals = new Locals();
  public YoYoObject ufunenv, objenv;
  public Symbol ufun;
  public Ufun ufunobj;
  public Vector savedynamics;
  public Object ufunreturn;
  public PrintWriter out, err, log;
  public URL base;
  public YoYoCaller caller;
  public long time = System.currentTimeMillis();
  public volatile boolean runningnowp;
  public int contextnum;
  public UberContext ub;

  HashMap pool = new HashMap();
  Vector traced = new Vector();
  Vector queue = new Vector();
  Thread worker;
  volatile boolean stopped, dead;

  public Context(Context parent, URL base, PrintWriter out, YoYoCaller caller, UberContext ub) {
    this.base = base;
    // One writer serves out, err and log until runItem swaps in a queued list's own.
    this.out = err = log = out;
    this.caller = caller;
    this.ub = ub;
    // Starts in the global object, both as the object and as the function's environment.
    objenv = ufunenv = ub.globalobj;
    ub.addContext(this);
  }

  public YoYoObject getGlobalObj() {
    return ub.globalobj;
  }

  /**
   * The next item of the list being evaluated, or null at its end.
   */
  public Object ilistNext() {
    return ilistposptr < ilist.length ? ilist[ilistposptr++] : null;
  }

  public Object ilistPeek() {
    return ilistposptr < ilist.length ? ilist[ilistposptr] : null;
  }

  /**
   * Replaces the item ilistNext gave last.
   */
  public void setPrev(Object x) {
    // Valid only after ilistNext has given an item; at position 0 there is no previous one.
    ilist[ilistposptr - 1] = x;
  }

  public synchronized void enqueue(Object[] list, PrintWriter out, PrintWriter err, YoYoCaller caller) {
    queue.addElement(new QueueItem(list, out, err, caller));
    // The worker starts on the first enqueue, once, as a daemon so it does not keep the JVM
    // running.
    if (worker == null) {
      worker = new Thread(this, toString());
      worker.setDaemon(true);
      worker.start();
    }
    // Wakes the worker waiting for work and anyone in waitUntilDone.
    notifyAll();
  }

  public void runList(Object[] list) {
    enqueue(list, out, err, caller);
  }

  public void run() {
    while (true) {
      QueueItem item;
      synchronized (this) {
        while (queue.isEmpty() && !dead) {
          try {
            // Interrupts are ignored; only new work or die ends the wait.
            wait();
          } catch (InterruptedException e) {
          }
        }
        if (dead)
          return;
        item = (QueueItem) queue.remove(0);
        // Set in the same lock as the removal, so waitUntilDone never sees an empty queue with
        // nothing marked running.
        runningnowp = true;
        // A stop meant for an earlier list does not carry over into this one.
        stopped = false;
      }
      // Run outside the lock, so enqueue, waitUntilDone and die are not blocked while the list
      // runs.
      runItem(item);
      synchronized (this) {
        runningnowp = false;
        notifyAll();
      }
    }
  }

  void runItem(QueueItem item) {
    // The context's own streams and caller come back after the item, whatever it threw.
    PrintWriter oldout = out, olderr = err;
    YoYoCaller oldcaller = caller;
    out = item.out;
    err = log = item.err;
    caller = item.caller;
    try {
      // output, stop and Stop end the list quietly; a LogoError prints its message and any other
      // error itself, on the item's err.
      YoYo.evalList(item.ilist, this);
    } catch (UfunReturn r) {
    } catch (Stop s) {
    } catch (LogoError e) {
      err.println(e.getMessage());
    } catch (Throwable e) {
      err.println(e);
    }
    // Flushed before the streams are swapped back and before the caller hears done.
    out.flush();
    err.flush();
    out = oldout;
    err = log = olderr;
    caller = oldcaller;
    // done is called on this worker thread, not the caller's.
    if (item.caller != null)
      item.caller.done(this);
  }

  public synchronized void waitUntilDone() {
    // Returns once the queue is empty and nothing runs, on die, or on an interrupt.
    while ((!queue.isEmpty() || runningnowp) && !dead) {
      try {
        wait();
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  /**
   * Makes YoYo.pollStop throw Stop in the list running now.
   */
  public void stop() {
    // Not synchronized; the volatile flag is read by pollStop between expressions and cleared when
    // the next list starts.
    stopped = true;
  }

  public synchronized void die() {
    if (dead)
      return;
    // stopped too, so a list running now ends at its next poll.
    dead = stopped = true;
    // Wakes the worker, which then returns, and every waitUntilDone.
    notifyAll();
    ub.removeContext(this);
  }

  public Vector trace(Function f) {
    // Each function is kept once.
    if (!traced.contains(f))
      traced.addElement(f);
    return traced;
  }

  public Vector untrace(Function f) {
    traced.removeElement(f);
    return traced;
  }

  public void untraceAll() {
    for (int i = 0; i < traced.size(); i++)
      ((Function) traced.elementAt(i)).untrace();
    traced.removeAllElements();
  }

  /**
   * Prints the call with its inputs; unfilled slots are left out.
   */
  public void traceEnter(String name, Object[] args) {
    StringBuffer sb = new StringBuffer(name);
    for (int i = 0; i < args.length; i++)
      if (args[i] != null && args[i] != Pool.undefined)
        sb.append(' ').append(YoYo.printToString(args[i]));
    out.println(sb);
  }

  public void traceExit(String name, Object result) {
    // A null or novalue result is shown as stopping.
    out.println(name + (result == null || result == novalue ? " stops" : " outputs " + YoYo.printToString(result)));
  }

  /**
   * output and stop leave a user function by a throw, and are shown as its exit.
   */
  public void traceThrow(String name, Throwable e) {
    if (e instanceof UfunReturn)
      traceExit(name, ((UfunReturn) e).value);
    else
      out.println(name + " fails: " + e.getMessage());
  }

  public String toString() {
    return "<Context #" + contextnum + ">";
  }
}
