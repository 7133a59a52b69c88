/*
 * Stand-in for the SolsaRio engine's process runner, which is not part of this project. It starts
 * an installed block for an agent (the observer, a turtle or a patch) on a thread of its own, in a
 * YoYo context of its own whose object is the agent and whose output is the application's message
 * writer. It tells its caller when it starts and ends, and shows an error once, stopping the
 * command's other processes.
 */
package solsario;

import yoyo.Context;
import yoyo.LogoError;
import yoyo.Stop;
import yoyo.UfunReturn;
import yoyo.YoYo;
import yoyo.YoYoObject;

public class StackProcessParent implements Runnable {
  SolsaRio sl;
  Object[] block;
  SolsaRioCaller caller;
  Context c;
  volatile boolean stopped = false;

  StackProcessParent(SolsaRio sl, int which, YoYoObject agent, SolsaRioCaller caller) {
    this.sl = sl;
    this.caller = caller;
    block = sl.block(which);
    c = new Context(null, sl.app.cc.base, sl.app.message, null, sl.app.cc.ub);
    c.objenv = agent;
    caller.addStackProcessParent(this);
    sl.processes.addElement(this);
    new Thread(this).start();
  }

  public static void runObserver(SolsaRio sl, int which, boolean wait, SolsaRioCaller caller) {
    new StackProcessParent(sl, which, sl.app.cc.getGlobalObj(), caller);
  }

  public static void runTurtles(SolsaRio sl, int which, boolean wait, SolsaRioCaller caller) {
    for (int i = 0; i < sl.turtles.length; i++)
      new StackProcessParent(sl, which, sl.turtles[i], caller);
  }

  /**
   * Runs the block for the patch, or for every patch when it is null.
   */
  public static void runPatch(SolsaRio sl, int which, Patch patch, boolean wait, SolsaRioCaller caller) {
    for (int i = 0; i < sl.patches.length; i++)
      if (patch == null || patch == sl.patches[i])
        new StackProcessParent(sl, which, sl.patches[i], caller);
  }

  public void run() {
    try {
      YoYo.evalList(block, c);
    } catch (Stop s) {
    } catch (UfunReturn r) {
    } catch (RuntimeException e) {
      synchronized (sl.runningp) {
        if (!stopped) {
          caller.displayOneString(e instanceof LogoError ? e.getMessage() : e.toString());
          caller.stopAll();
        }
      }
    } finally {
      c.out.flush();
      c.die();
      sl.processes.removeElement(this);
      synchronized (sl.runningp) {
        caller.done(this);
      }
    }
  }

  public void stopAll() {
    stopped = true;
    c.stop();
  }
}
