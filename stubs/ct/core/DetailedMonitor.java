// Stand-in for the product's core module: the progress monitor that a caller hands in.
package ct.core;

/**
 * Tracks the progress of a task in amounts of work, and tells whether the caller canceled it.
 */
public interface DetailedMonitor {

    void setTaskDescription(String description);

    void setTotalAmount(int totalAmount);

    void addCompletedAmount(int amount);

    boolean isCanceled();

    void setFinished();

    /**
     * Creates a monitor for a part of this task.
     *
     * @param totalAmount The total amount of the part, or -1 when its worker sets it.
     * @param amountInParent The amount of this monitor that the part stands for.
     * @param showDescription Whether the part's descriptions replace this monitor's.
     * @return The monitor of the part.
     */
    DetailedMonitor createSubMonitor(int totalAmount, int amountInParent, boolean showDescription);
}
