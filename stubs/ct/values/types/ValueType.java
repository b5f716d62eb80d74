// Stand-in for the product's values module: the type that parses and converts values.
package ct.values.types;

import ct.values.Value;

import java.math.BigDecimal;

/**
 * A value type: parses a text, and converts a value from another type into this one.
 */
public abstract class ValueType {

    /**
     * Parses a number written as text.
     */
    public Value valueOf(String text) {
        return valueOf(new Value(new BigDecimal(text.trim())));
    }

    /**
     * Converts the value into this type; null or undefined stays undefined.
     */
    public Value valueOf(Value value) {
        if (value == null || !value.isDefined()) {
            return Value.UNDEFINED;
        }
        return convert(value.getNumber());
    }

    protected abstract Value convert(BigDecimal number);
}
