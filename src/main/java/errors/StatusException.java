/*
 * Checked exception whose only state is an int code, read through the public field.
 */
package errors;

public final class StatusException extends Exception {

    public final int code;

    public StatusException(final int code) {
        super();
        this.code = code;
    }
}
