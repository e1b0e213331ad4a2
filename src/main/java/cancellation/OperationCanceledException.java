package cancellation;

/**
 * Exception that indicates that an operation was canceled.
 */
public class OperationCanceledException extends RuntimeException {
    public OperationCanceledException() {
        this(null);
    }

    public OperationCanceledException(String message) {
        // A null message falls back to a fixed default, so getMessage never returns null.
        super(message != null ? message : "The operation has been canceled.");
    }
}
