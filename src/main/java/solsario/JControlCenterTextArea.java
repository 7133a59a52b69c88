package solsario;

/**
 * A text area of the Control Center.
 */
public interface JControlCenterTextArea {
}
