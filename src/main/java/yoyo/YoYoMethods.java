/*
 * Interface giving method and infix name lists, plus pre and post hooks taking a Primitive and
 * Context.
 */
package yoyo;

public interface YoYoMethods {

  public String[] methodList();

  public String[] infixList();

  public void prePrimCall(Primitive p, Object[] inputs, Context c);

  public void postPrimCall(Primitive p, Context c);

}
