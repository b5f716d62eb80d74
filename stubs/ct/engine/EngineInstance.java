// Stand-in for the product's engine module: one engine instance and what it runs on.
package ct.engine;

import adt.interfaces.Harness;

/**
 * One instance of an engine, with its settings and the harness it runs.
 */
public class EngineInstance {

    final String engineId;
    final EngineSettings settings = new EngineSettings();
    Harness harness;

    EngineInstance(String engineId) {
        this.engineId = engineId;
    }

    public void setHarness(Harness harness) {
        this.harness = harness;
    }
}
