/*
 * Unchecked exception that keeps the error code and details as public final fields, beside the
 * message held by RuntimeException.
 */
package codec;

/**
 * An error envelope received from the other side: its code, its message (getMessage()) and its
 * details.
 */
public class FlutterError extends RuntimeException {
    public final String code;
    public final Object details;

    public FlutterError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
