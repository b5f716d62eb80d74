// Stand-in for the product's values module: a number, or undefined.
package ct.values;

import java.math.BigDecimal;

/**
 * A value of a model variable or a vector signal: a number, or undefined where nothing is known.
 */
public final class Value implements Comparable<Value> {

    public static final Value UNDEFINED = new Value(null);

    private final BigDecimal number;

    /**
     * @param number The number; null makes an undefined value.
     */
    public Value(BigDecimal number) {
        this.number = number;
    }

    public boolean isDefined() {
        return number != null;
    }

    public BigDecimal getNumber() {
        return number;
    }

    /**
     * Compares the numbers, so 1 and 1.0 are equal; an undefined value comes before every defined one.
     */
    @Override
    public int compareTo(Value other) {
        if (!isDefined() || !other.isDefined()) {
            return Boolean.compare(isDefined(), other.isDefined());
        }
        return number.compareTo(other.number);
    }

    @Override
    public String toString() {
        return isDefined() ? number.toPlainString() : "undefined";
    }
}
