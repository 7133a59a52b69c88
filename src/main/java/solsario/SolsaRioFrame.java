package solsario;

/**
 * A window of the application, as the parent of its dialogs: it can be marked as holding changes.
 */
public interface SolsaRioFrame {
  /**
   * Application shows this as a trailing " *" in its title.
   */
  public void markChanged();

  /**
   * Application restores the plain title.
   */
  public void clearChanged();
}
