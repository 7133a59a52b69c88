package solsario;

/**
 * A dialog that shows itself and gives the label of the choice made.
 */
public interface ChoiceDialog {
  /**
   * The label of the chosen button; JSLMenu compares it with the OK label.
   */
  public String getResult();
}
