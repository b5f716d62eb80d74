// Stand-in for the product's architecture module: the name and type of a signal or variable.
package ct.architecture;

import ct.values.types.ValueType;

/**
 * Names a signal of a vector or a variable of the model, with the type its values take.
 */
public class Identifier {

    /**
     * Where the identifier comes from.
     */
    public enum Kind {
        /** A column of a vector. */
        SIGNAL,
        /** A variable of the model, as the engine reads it. */
        VARIABLE
    }

    private final String name;
    private final ValueType type;
    private final Kind kind;

    public Identifier(String name, ValueType type, Kind kind) {
        this.name = name;
        this.type = type;
        this.kind = kind;
    }

    public String getUniqueId() {
        return name;
    }

    public ValueType getType() {
        return type;
    }

    public Kind getKind() {
        return kind;
    }

    @Override
    public String toString() {
        return name;
    }
}
