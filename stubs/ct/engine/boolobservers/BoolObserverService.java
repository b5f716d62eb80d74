// Stand-in for the product's engine module: creates bool observers.
package ct.engine.boolobservers;

import ct.observer.Variable;
import ct.values.Value;

/**
 * Creates bool observers.
 */
public class BoolObserverService {

    private static final BoolObserverService INSTANCE = new BoolObserverService();

    public static BoolObserverService getInstance() {
        return INSTANCE;
    }

    /**
     * @return A new observer that holds where the variable has the value.
     */
    public BoolObserver createValueBoolObserver(Variable variable, Value value) {
        return new BoolObserver(variable, value);
    }
}
