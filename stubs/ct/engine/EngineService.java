// Stand-in for the product's simulation engine. No model can be simulated here, so it replays each vector: the value
// of a variable at a step is the vector's value of the signal with the variable's name.
package ct.engine;

import ct.architecture.Identifier;
import ct.core.DetailedMonitor;
import ct.core.UserCancelException;
import ct.engine.VectorResult.SimulationOutcome;
import ct.engine.boolobservers.BoolObserver;
import ct.observer.Variable;
import ct.values.Value;
import ct.vector.accessor.VectorReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs analysis tasks over vectors, and manages the engine instances they run on.
 */
public class EngineService {

    /**
     * A vector that the engine can run.
     */
    public interface InputVector {

        /**
         * @return The reader of the vector.
         */
        VectorReader open();
    }

    private static final Logger LOG = LoggerFactory.getLogger(EngineService.class);

    private static final EngineService INSTANCE = new EngineService();

    public static EngineService getInstance() {
        return INSTANCE;
    }

    public EngineInstance deriveEngineInstance(String engineId) {
        return new EngineInstance(engineId);
    }

    public EngineSettings getSettings(EngineInstance instance) {
        return instance.settings;
    }

    public AnalysisTasks createAnalysisTasks() {
        return new AnalysisTasks();
    }

    public void cleanEngineInstance(EngineInstance instance) {
        instance.harness = null;
    }

    /**
     * Runs the tasks over each vector in turn; the monitor gets a unit a vector.
     *
     * @throws UserCancelException when the monitor is canceled.
     * @throws EngineException when a vector cannot be opened.
     */
    public EngineResult performAnalysis(EngineInstance instance, List<AnalysisTasks> tasks,
            Collection<? extends InputVector> vectors, DetailedMonitor monitor) {
        monitor.setTotalAmount(vectors.size());
        EngineResult engineResult = new EngineResult();
        for (InputVector vector : vectors) {
            if (monitor.isCanceled()) {
                throw new UserCancelException("Analysis canceled");
            }
            VectorReader reader;
            try {
                reader = vector.open();
            } catch (RuntimeException e) {
                throw new EngineException("Cannot open vector " + vector, e);
            }
            VectorResult vectorResult;
            try {
                vectorResult = replay(reader, tasks);
            } catch (RuntimeException e) {
                LOG.warn("Simulation of vector {} failed", reader, e);
                vectorResult = new VectorResult(SimulationOutcome.ERROR, reader);
            }
            engineResult.results.put(reader, vectorResult);
            monitor.addCompletedAmount(1);
        }
        return engineResult;
    }

    /**
     * Walks the steps of the vector. A task ends at the first step where one of its assumptions does not hold; until
     * then each of its goals gets the first step where it holds, and each variable to store its last defined value.
     */
    private VectorResult replay(VectorReader reader, List<AnalysisTasks> tasks) {
        VectorResult result = new VectorResult(SimulationOutcome.SIMULATED, reader);
        for (AnalysisTasks task : tasks) {
            // A C variable starts at 0.
            task.variablesToStoreLastValue.forEach(v -> result.lastValues.put(v, v.type().valueType().valueOf("0")));
        }
        List<AnalysisTasks> running = new ArrayList<>(tasks);
        for (long step = 0; step < reader.getLength(); step++) {
            for (Iterator<AnalysisTasks> iterator = running.iterator(); iterator.hasNext();) {
                AnalysisTasks task = iterator.next();
                if (!holdAll(task.assumptions, reader, step)) {
                    iterator.remove();
                    continue;
                }
                for (BoolObserver goal : task.activatedGoals) {
                    if (!result.reachedDepths.containsKey(goal) && holds(goal, reader, step)) {
                        result.reachedDepths.put(goal, step);
                    }
                }
                for (Variable variable : task.variablesToStoreLastValue) {
                    Value value = read(variable, reader, step);
                    if (value != null && value.isDefined()) {
                        result.lastValues.put(variable, value);
                    }
                }
            }
        }
        return result;
    }

    private static boolean holdAll(Collection<BoolObserver> observers, VectorReader reader, long step) {
        return observers.stream().allMatch(observer -> holds(observer, reader, step));
    }

    private static boolean holds(BoolObserver observer, VectorReader reader, long step) {
        return observer.holdsFor(read(observer.getVariable(), reader, step));
    }

    private static Value read(Variable variable, VectorReader reader, long step) {
        Identifier identifier = new Identifier(variable.identifier(), variable.type().valueType(),
                Identifier.Kind.VARIABLE);
        return reader.getValue(identifier, step);
    }
}
