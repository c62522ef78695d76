/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package app.util2;

public class ReflectionException extends RuntimeException {
    public ReflectionException(String msg) {
        super(msg);
    }
}
