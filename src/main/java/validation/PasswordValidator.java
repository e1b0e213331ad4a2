package validation;

import com.tortetra.mobile.R;

public class PasswordValidator extends Validator {
    public PasswordValidator() {
        super(true, "Password");
    }

    @Override
    protected int validateValue(String value) {
        return 0;
    }

    @Override
    public int validateAll(String... values) {
        int check = super.validateAll(values);
        if (check != 0) {
            return check;
        }

        String password = values[0];
        String confirmation = values[1];

        if (password.length() == 0) {
            return R.string.validation_error_missing_password;
        }

        if (confirmation.length() == 0) {
            return R.string.validation_error_missing_confirmation;
        }

        if (!password.equals(confirmation)) {
            return R.string.validation_error_confirmation_password_mismatch;
        }

        return 0;
    }
}
