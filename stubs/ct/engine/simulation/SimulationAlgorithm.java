// Stand-in for the product's simulation engine module: the parameters of its algorithm.
package ct.engine.simulation;

/**
 * The simulation algorithm.
 */
public final class SimulationAlgorithm {

    /**
     * The parameters that can be set for the algorithm.
     */
    public enum SimulationParameters {
        /** Evaluate the goals even at a step where an input value is invalid. */
        GOAL_EVALUATION_DESPITE_INVALID_INPUT_VALUE
    }

    private SimulationAlgorithm() {
    }
}
