// Stand-in for the product's observer generation module: the UP status events of an observer.
package ct.universal.pattern.observergeneration;

/**
 * The UP status events that an observer reports; a goal belongs to the event whose lower-case name its id contains.
 */
public enum UpEventTypes {
    EXIT_SEEN,
    VIOLATION_SEEN,
    OBS_TERMINATION_SEEN,
    FULFILLMENT_SEEN,
    TIMEOUT_SEEN;
}
