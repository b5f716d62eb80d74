// Stand-in for the product's observer module: a variable of the model.
package ct.observer;

import java.util.Objects;

/**
 * A variable, equal to another with the same identifier and type, so that a new one finds the values kept for it.
 */
public class VariableImpl implements Variable {

    private final String identifier;
    private final CCodeBuiltinDataType type;

    public VariableImpl(String identifier, CCodeBuiltinDataType type) {
        this.identifier = identifier;
        this.type = type;
    }

    @Override
    public String identifier() {
        return identifier;
    }

    @Override
    public CCodeBuiltinDataType type() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VariableImpl)) {
            return false;
        }
        VariableImpl other = (VariableImpl) obj;
        return identifier.equals(other.identifier) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, type);
    }
}
