// Stand-in for the product's observer module: the built-in data types of C.
package ct.observer;

import ct.values.types.TypeDouble;
import ct.values.types.TypeInt64;
import ct.values.types.ValueType;

/**
 * The built-in data types of C, each with its C name and the value type its values take.
 */
public enum CCodeBuiltinDataType {

    BOOL("_Bool", TypeInt64.INSTANCE),
    CHAR("char", TypeInt64.INSTANCE),
    SIGNED_CHAR("signed char", TypeInt64.INSTANCE),
    UNSIGNED_CHAR("unsigned char", TypeInt64.INSTANCE),
    SHORT("short", TypeInt64.INSTANCE),
    UNSIGNED_SHORT("unsigned short", TypeInt64.INSTANCE),
    INT("int", TypeInt64.INSTANCE),
    UNSIGNED_INT("unsigned int", TypeInt64.INSTANCE),
    LONG("long", TypeInt64.INSTANCE),
    UNSIGNED_LONG("unsigned long", TypeInt64.INSTANCE),
    LONG_LONG("long long", TypeInt64.INSTANCE),
    UNSIGNED_LONG_LONG("unsigned long long", TypeInt64.INSTANCE),
    FLOAT("float", TypeDouble.INSTANCE),
    DOUBLE("double", TypeDouble.INSTANCE);

    private final String cTypeName;
    private final ValueType valueType;

    private CCodeBuiltinDataType(String cTypeName, ValueType valueType) {
        this.cTypeName = cTypeName;
        this.valueType = valueType;
    }

    public ValueType valueType() {
        return valueType;
    }

    /**
     * @return The type of that C name, or null for a name that is no built-in type.
     */
    public static CCodeBuiltinDataType getCTypeForCTypeName(String cTypeName) {
        for (CCodeBuiltinDataType type : values()) {
            if (type.cTypeName.equals(cTypeName)) {
                return type;
            }
        }
        return null;
    }
}
