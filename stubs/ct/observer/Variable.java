// Stand-in for the product's observer module: a variable of the model.
package ct.observer;

/**
 * A variable of the model, named by its identifier.
 */
public interface Variable {

    String identifier();

    CCodeBuiltinDataType type();
}
