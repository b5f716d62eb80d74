// Stand-in for the product's vector module: the vectors read from one source.
package ct.vector.accessor;

import java.util.ArrayList;
import java.util.List;

/**
 * The vectors read from one source, held in memory.
 */
public class VectorSource {

    private final List<ModifiableVectorObject> vectors = new ArrayList<>();

    public List<ModifiableVectorObject> getVectors() {
        return vectors;
    }

    /**
     * The files are read whole when the source is opened, so nothing is left to release and closing twice is harmless.
     */
    public void close() {
    }
}
