package validation;

import com.tortetra.mobile.R;

import java.util.regex.Pattern;

public abstract class Validator {
    public final boolean required;
    public final String name;

    public Validator(boolean required, String name) {
        this.required = required;
        this.name = name;
    }

    /**
     * Checks the input value for validity without requiring the input value to not be blank.
     * @param value     the value to check
     * @return          the Android resource ID that represents the human-readable string
     *                  describing the problem, in case of a validation failure, otherwise
     *                  zero if validation passes
     */
    protected abstract int validateValue(String value);

    /**
     * Check if a string is valid. Like validateValue, this may return R.string.* messages that
     * can be shown to the user verbatim, but it also has the possibility of returning -1, which
     * indicates that the string is empty and we have elected not to require the user to provide
     * a value.
     *
     * @param value     string to validate
     * @return          Zero if validation passes; a non-zero validation result otherwise;
     *                  -1 to indicate that the value was empty and is not required.
     */
    protected int checkValue(String value) {
        if (!this.required && value.length() == 0) {
            return -1;
        }
        return this.validateValue(value);
    }

    /**
     * Checks each value with checkValue and returns the first non-zero result.
     * @param values    array of Strings to check
     * @return          the first non-zero check result, or 0 if validation passes
     */
    public int validateAll(String... values) {
        int check = 0;
        int i = 0;

        while (check == 0 && i < values.length) {
            check = this.checkValue(values[i]);
            i++;
        }

        return check;
    }

    public static class LengthValidator extends Validator {
        private Integer minLength;
        private Integer maxLength;

        public LengthValidator(String name, boolean required, Integer minLength, Integer maxLength) {
            super(required, name);
            this.minLength = minLength;
            this.maxLength = maxLength;
        }

        @Override
        protected int validateValue(String value) {
            int len = value.length();
            if (minLength != null && len < minLength) {
                return R.string.validation_error_length_too_small;
            }
            if (maxLength != null && len > maxLength) {
                return R.string.validation_error_length_too_large;
            }

            return 0;
        }
    }

    public static abstract class PatternValidator extends Validator
    {
        private final Pattern pattern;

        protected PatternValidator(String name, String pattern, boolean required) {
            super(required, name);
            this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        }

        @Override
        protected int validateValue(String value) {
            if (!pattern.matcher(value).matches()) {
                return 1; // subclasses map this to a specific message
            }

            return 0;
        }
    }
}
