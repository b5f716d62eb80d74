// Stand-in for the product's core module: what a canceled task throws.
package ct.core;

/**
 * Thrown by a task whose monitor was canceled.
 */
public class UserCancelException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UserCancelException(String message) {
        super(message);
    }
}
