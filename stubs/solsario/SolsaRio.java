/*
 * Stand-in for the SolsaRio engine's world, which is not part of this project: a small grid of
 * patches and a few turtles, all YoYo objects, and the instruction blocks the command centers
 * install. The engine runs a block with StackProcessParent.
 */
package solsario;

import java.awt.Component;
import java.util.Vector;

import yoyo.Symbol;
import yoyo.YoYoObject;

public class SolsaRio {
  static final Symbol who = Symbol.lookup("who"), shape = Symbol.lookup("shape"), xcor = Symbol.lookup("xcor"),
    ycor = Symbol.lookup("ycor"), color = Symbol.lookup("color");
  static final String defaultShape = "turtle";

  public Application app;
  /**
   * The lock held while processes are started or stopped.
   */
  public final Object runningp = new Object();
  /**
   * While set, command centers run nothing.
   */
  public volatile boolean locked = false;
  public final int width = 10, height = 10;
  public Patch[] patches = new Patch[width * height];
  public YoYoObject[] turtles = new YoYoObject[3];
  public Component patchcanvas;
  Vector names = new Vector(), blocks = new Vector();
  Vector processes = new Vector();

  public SolsaRio(Application app) {
    this.app = app;
    for (int i = 0; i < patches.length; i++)
      patches[i] = new Patch(i % width, i / width);
    for (int i = 0; i < turtles.length; i++) {
      turtles[i] = new YoYoObject();
      turtles[i].defineValue(who, Integer.valueOf(i));
      turtles[i].defineValue(shape, defaultShape);
      turtles[i].defineValue(xcor, Integer.valueOf(2 + 3 * i));
      turtles[i].defineValue(ycor, Integer.valueOf(2 + 3 * i));
      turtles[i].defineValue(color, Integer.valueOf(45 + 20 * i));
    }
    patchcanvas = new PatchCanvas(this);
  }

  /**
   * Installs the block under the name, in place of the block installed under it before, and gives
   * its index. The instruction codes are not used: the block is YoYo.
   */
  public int internalSetInstructions(String name, int[] codes, Object[] block) {
    int i = names.indexOf(name);
    if (i < 0) {
      names.addElement(name);
      blocks.addElement(block);
      return blocks.size() - 1;
    }
    blocks.setElementAt(block, i);
    return i;
  }

  Object[] block(int which) {
    return (Object[]) blocks.elementAt(which);
  }

  public void stopAllSolsaRio() {
    Object[] running = processes.toArray();
    for (int i = 0; i < running.length; i++)
      ((StackProcessParent) running[i]).stopAll();
  }

  public void restoreShapes() {
    for (int i = 0; i < turtles.length; i++)
      turtles[i].setValue(shape, defaultShape);
  }

  Patch patchAt(int x, int y) {
    return x >= 0 && x < width && y >= 0 && y < height ? patches[y * width + x] : null;
  }

  YoYoObject turtleAt(Patch p) {
    for (int i = 0; i < turtles.length; i++)
      if (p == patchAt(((Number) turtles[i].lookupValue(xcor)).intValue(),
                           ((Number) turtles[i].lookupValue(ycor)).intValue()))
        return turtles[i];
    return null;
  }
}
