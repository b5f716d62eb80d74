// Stand-in for the product's vector module: reads the values of one vector step by step.
package ct.vector.accessor;

import ct.architecture.Identifier;
import ct.values.Value;

import java.util.List;

/**
 * Reads the values of one vector.
 */
public interface VectorReader {

    /**
     * @return The value of the identifier at the step, in the identifier's type.
     */
    Value getValue(Identifier identifier, long step);

    /**
     * @return The number of steps.
     */
    long getLength();

    /**
     * @return The identifiers of the vector's signals.
     */
    List<Identifier> getIndentifiers();

    void close();
}
