package yoyo;

/**
 * The UberContext of the application that embeds YoYo; listeners opened from it share it.
 */
public class TopApplication {
  public static UberContext ub;
}
