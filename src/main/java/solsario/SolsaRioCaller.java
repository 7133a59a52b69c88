package solsario;

/**
 * What the engine calls back while it runs the processes started for a command.
 */
public interface SolsaRioCaller {
  public void addStackProcessParent(StackProcessParent s);

  public void done(StackProcessParent s);

  public void displayOneString(String s);

  public void stopAll();
}
