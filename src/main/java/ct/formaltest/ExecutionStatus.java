/*
 * Lists the possible states of a formal requirement's model execution.
 */
package ct.formaltest;

public enum ExecutionStatus {
    NOT_EXECUTED,
    SUCCESSFULLY_SIMULATED,
    TIME_LIMIT_EXCEEDED,
    MEMORY_LIMIT_EXCEEDED,
    SKIPPED_BY_USER,
    SIMULATION_ERROR,
    OTHER,
    SKIPPED;
}
