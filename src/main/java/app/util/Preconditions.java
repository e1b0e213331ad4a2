package app.util;

/**
 * 校验参数是否合法
 */
public final class Preconditions {

    /**
     * Ensures the truth of an expression involving the state of the calling
     * instance, but not involving any parameters to the calling method.
     *
     * @param expression a boolean expression
     * @param errorMessage the exception message to use if the check fails. The message
     *     is converted to a string using {@link String#valueOf(Object)}.
     * @throws IllegalStateException if {@code expression} is false
     */
    public static void checkState(boolean expression, Object errorMessage) {
        // Takes the message as an object and only converts it on failure.
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * Ensures the truth of an expression involving one or more parameters to the
     * calling method.
     *
     * @param expression a boolean expression
     * @param errorMessageTemplate a format string for the exception message should the
     *     check fail, filled in with {@link String#format(String, Object...)}
     * @param errorMessageArgs the arguments to be substituted into the message
     *     template
     * @throws IllegalArgumentException if {@code expression} is false
     */
    public static void checkArgument(boolean expression, String errorMessageTemplate,
                                     Object... errorMessageArgs) {
        // The template is formatted only when the check fails. A malformed template then throws
        // IllegalFormatException in place of IllegalArgumentException.
        if (!expression) {
            throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
        }
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @param errorMessage the exception message to use if the check fails. The message
     *     is converted to a string using {@link String#valueOf(Object)}
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        // Returns the reference so it can be checked and assigned in one expression.
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Ensures the truth of an expression involving a parameter to the calling method.
     *
     * @throws IllegalArgumentException if {@code expression} is false
     */
    public static void checkArgumentValue(boolean expression, Object errorMessage) {
        // Same as checkArgument, but takes a fixed message with no formatting.
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Ensures that an object reference is not null, failing with the message "null reference".
     */
    public static <T> T checkNotNullReference(T reference) {
        // Used by ToStringHelper for both its target and field names.
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }


}
