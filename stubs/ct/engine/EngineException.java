// Stand-in for the product's engine module: what a failed analysis throws.
package ct.engine;

/**
 * Thrown when the engine cannot perform an analysis.
 */
public class EngineException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
