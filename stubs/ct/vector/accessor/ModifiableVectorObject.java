// Stand-in for the product's vector module: one vector held in memory.
package ct.vector.accessor;

import ct.architecture.Identifier;
import ct.core.DetailedMonitor;
import ct.values.Value;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * One vector held in memory: a column of values per signal, from step 0.
 */
public class ModifiableVectorObject {

    private final String name;
    private final VectorSource source;
    private final HeaderDefinition headerDefinition = new HeaderDefinition();
    private final Map<String, List<Value>> columns = new HashMap<>();

    public ModifiableVectorObject(String name, VectorSource source) {
        this.name = name;
        this.source = source;
    }

    /**
     * Adds a signal after the ones already there.
     */
    public void addColumn(Identifier identifier, List<Value> values) {
        headerDefinition.getIdentifiers().add(identifier);
        columns.put(identifier.getUniqueId(), values);
    }

    public String getName() {
        return name;
    }

    public VectorSource getSource() {
        return source;
    }

    /**
     * @return The number of steps of the longest column.
     */
    public long getLength() {
        return columns.values().stream().mapToLong(List::size).max().orElse(0);
    }

    public HeaderDefinition getHeaderDefinition() {
        return headerDefinition;
    }

    public List<Identifier> getSortedIdentifiers() {
        return headerDefinition.getIdentifiers().stream().sorted(Comparator.comparing(Identifier::getUniqueId))
                .collect(Collectors.toList());
    }

    /**
     * Reads the values of the identifiers at the steps start, start + stepDelta, ... up to end.
     *
     * @param monitor Not used: the values are in memory.
     */
    public RawValueSection getValueSection(long start, long end, long stepDelta, List<Identifier> identifiers,
            DetailedMonitor monitor) {
        return new RawValueSection(this, start, end, stepDelta, identifiers);
    }

    /**
     * @return Null for a signal the vector lacks; undefined past the end of a shorter column.
     */
    Value getValue(String uniqueId, long step) {
        List<Value> column = columns.get(uniqueId);
        if (column == null) {
            return null;
        }
        return step < column.size() ? column.get((int) step) : Value.UNDEFINED;
    }
}
