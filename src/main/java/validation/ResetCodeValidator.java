package validation;

import com.tortetra.mobile.R;

public class ResetCodeValidator extends Validator.LengthValidator {
    public ResetCodeValidator() {
        super("Reset Code", false, 6, 6);
    }

    @Override
    protected int validateValue(String value) {
        // Length limits are not applied; only an empty value is reported
        return 0;
    }

    @Override
    protected int checkValue(String value) {
        int check = super.checkValue(value);
        if (check == 0) return check;

        return R.string.validation_error_reset_code;
    }
}
