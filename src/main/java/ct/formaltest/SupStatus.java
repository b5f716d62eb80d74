package ct.formaltest;

/**
 * The status of a simulation.
 *
 *
 */
public enum SupStatus {
    /**
     * The simulation terminated regularly.
     */
    SUCCESS,
    /**
     * The simulation terminated with a failure.
     */
    FAILURE,
    /**
     * The simulation was exited.
     */
    EXIT,
    /**
     * The simulation was stopped due to a timeout.
     */
    TIMEOUT,
    /**
     * The observation was finished.
     */
    OBSERVATION_FINISHED,;
}
