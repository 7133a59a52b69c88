package solsario;

/**
 * A command center: the engine runs its commands and calls it back.
 */
public interface SLCommand extends SolsaRioCaller {
}
