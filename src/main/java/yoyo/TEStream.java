package yoyo;

import java.awt.Component;

/**
 * An output stream that writes into a text component.
 */
public interface TEStream {
  /**
   * Points the stream at another component, which must be the kind that stream writes to.
   */
  public void setTextArea(Component te);
}
