// Stand-in for the product's core module: the monitor used where the caller hands in none.
package ct.core;

/**
 * A monitor that records nothing; its cancel state is fixed when it is made.
 */
public class NullDetailedMonitorImpl implements DetailedMonitor {

    private final boolean canceled;

    public NullDetailedMonitorImpl(boolean canceled) {
        this.canceled = canceled;
    }

    @Override
    public void setTaskDescription(String description) {
    }

    @Override
    public void setTotalAmount(int totalAmount) {
    }

    @Override
    public void addCompletedAmount(int amount) {
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setFinished() {
    }

    @Override
    public DetailedMonitor createSubMonitor(int totalAmount, int amountInParent, boolean showDescription) {
        return this;
    }
}
