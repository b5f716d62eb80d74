// Stand-in for the product's values module: the double precision floating point type.
package ct.values.types;

import ct.values.Value;

import java.math.BigDecimal;

/**
 * The double precision floating point type; vector files store their values in it.
 */
public final class TypeDouble extends ValueType {

    public static final TypeDouble INSTANCE = new TypeDouble();

    private TypeDouble() {
    }

    @Override
    protected Value convert(BigDecimal number) {
        return new Value(BigDecimal.valueOf(number.doubleValue()));
    }
}
