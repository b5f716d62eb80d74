// Stand-in for the product's engine module: what an analysis gave for all its vectors.
package ct.engine;

import ct.engine.boolobservers.BoolObserver;
import ct.vector.accessor.VectorReader;

import java.util.HashMap;
import java.util.Map;

/**
 * What an analysis gave, one {@link VectorResult} per vector reader.
 */
public class EngineResult {

    final Map<VectorReader, VectorResult> results = new HashMap<>();

    public VectorResult getResult(VectorReader vector) {
        return results.get(vector);
    }

    /**
     * @return The first step at which the observer held on the vector, or null where it never did.
     */
    public Long getReachedDepth(BoolObserver observer, VectorReader vector) {
        return results.get(vector).reachedDepths.get(observer);
    }
}
