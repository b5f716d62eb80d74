// Stand-in for the product's vector module: a copy of some signals of a vector over a range of steps.
package ct.vector.accessor;

import ct.architecture.Identifier;
import ct.values.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The values of some signals of a vector at the steps start, start + stepDelta, ... up to end.
 */
public class RawValueSection {

    private final long start;
    private final long stepDelta;
    private final List<Long> steps = new ArrayList<>();
    private final Map<String, Integer> indexOfUniqueId = new HashMap<>();
    /** One row per step, one column per identifier, in the order they were given. */
    private final List<Value[]> rows = new ArrayList<>();

    RawValueSection(ModifiableVectorObject vector, long start, long end, long stepDelta, List<Identifier> identifiers) {
        this.start = start;
        this.stepDelta = stepDelta;
        for (int index = 0; index < identifiers.size(); index++) {
            indexOfUniqueId.put(identifiers.get(index).getUniqueId(), index);
        }
        for (long step = start; step <= end; step += stepDelta) {
            Value[] row = new Value[identifiers.size()];
            for (int index = 0; index < row.length; index++) {
                row[index] = vector.getValue(identifiers.get(index).getUniqueId(), step);
            }
            steps.add(step);
            rows.add(row);
        }
    }

    /**
     * @param index The position of the identifier among those the section was made for.
     */
    public Value getValue(long step, int index) {
        return rows.get((int) ((step - start) / stepDelta))[index];
    }

    /**
     * @return The value by the identifier's unique id; null for a signal the section lacks.
     */
    public Value getValue(long step, Identifier identifier) {
        Integer index = indexOfUniqueId.get(identifier.getUniqueId());
        return index == null ? null : getValue(step, index);
    }

    public List<Long> getSteps() {
        return steps;
    }
}
