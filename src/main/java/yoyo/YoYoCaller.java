/*
 * Callback interface whose done method is handed the Context involved.
 */
package yoyo;

public interface YoYoCaller {
  public void done(Context c);
}
