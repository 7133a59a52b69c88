package yoyo;

/**
 * Something the evaluator calls: a primitive or a user function. A negative getNargs() marks an
 * infix operator of two inputs and is its priority.
 */
public interface Function {
  public Symbol getName();

  /**
   * Number of inputs; a negative value means an infix operator, which always takes two.
   */
  public int getNargs();

  public Object[] getArgArray(Context c);

  public Object run(Object[] args, Context c);

  public void trace();

  public void untrace();
}
