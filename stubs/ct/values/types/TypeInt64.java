// Stand-in for the product's values module: the 64-bit integer type.
package ct.values.types;

import ct.values.Value;

import java.math.BigDecimal;

/**
 * The 64-bit integer type. Conversion is exact: a fractional or too large number throws {@link ArithmeticException}.
 */
public final class TypeInt64 extends ValueType {

    public static final TypeInt64 INSTANCE = new TypeInt64();

    private TypeInt64() {
    }

    public static Value createValue(long value) {
        return new Value(BigDecimal.valueOf(value));
    }

    @Override
    protected Value convert(BigDecimal number) {
        return createValue(number.longValueExact());
    }
}
