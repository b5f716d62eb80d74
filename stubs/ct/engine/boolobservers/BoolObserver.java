// Stand-in for the product's engine module: an observer that holds where a variable has a value.
package ct.engine.boolobservers;

import ct.observer.Variable;
import ct.values.Value;

/**
 * Holds at a step where the variable's value is defined and equal to the value. Observers keep identity equality.
 */
public class BoolObserver {

    private final Variable variable;
    private final Value value;

    BoolObserver(Variable variable, Value value) {
        this.variable = variable;
        this.value = value;
    }

    public Variable getVariable() {
        return variable;
    }

    public boolean holdsFor(Value actual) {
        return actual != null && actual.isDefined() && actual.compareTo(value) == 0;
    }
}
