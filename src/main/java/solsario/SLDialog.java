package solsario;

/**
 * A dialog of the application.
 */
public interface SLDialog extends SolsaRioFrame {
}
