// Stand-in for the product's simulation engine module: names the engine.
package ct.engine.simulation;

/**
 * The simulation engine.
 */
public final class SimulationEngine {

    public static final String ENGINE_ID = "simulation";

    private SimulationEngine() {
    }
}
