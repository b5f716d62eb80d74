// Stand-in for the product's engine module: what the analysis of one vector gave.
package ct.engine;

import ct.engine.boolobservers.BoolObserver;
import ct.observer.Variable;
import ct.values.Value;
import ct.vector.accessor.VectorReader;

import java.util.HashMap;
import java.util.Map;

/**
 * What the analysis of one vector gave: its outcome, the depth at which each goal observer was first reached, and the
 * last defined value of each variable to store.
 */
public class VectorResult {

    /**
     * How the simulation of a vector ended.
     */
    public enum SimulationOutcome {
        SIMULATED,
        ERROR,
        EXCLUDED,
        SKIPPED,
        OTHER
    }

    private final SimulationOutcome outcome;
    private final VectorReader simulatedVector;
    final Map<BoolObserver, Long> reachedDepths = new HashMap<>();
    final Map<Variable, Value> lastValues = new HashMap<>();

    VectorResult(SimulationOutcome outcome, VectorReader simulatedVector) {
        this.outcome = outcome;
        this.simulatedVector = simulatedVector;
    }

    public SimulationOutcome getSimulationOutcome() {
        return outcome;
    }

    public VectorReader getSimulatedVector() {
        return simulatedVector;
    }

    /**
     * @return The last defined value, 0 where the vector never defined it; null for a variable that was not stored.
     */
    public Value getVariablesLastValue(Variable variable) {
        return lastValues.get(variable);
    }
}
