package validation;

import com.tortetra.mobile.R;

public class ZipOrPostalValidator extends Validator.PatternValidator {
    public ZipOrPostalValidator(boolean required, String name) {
        super(
                // name
                "".equals(name)
                        ? "Zipcode"
                        : "PostalCode",
                // pattern
                "".equals(name)
                        ? ""
                        : "CAN".equals(name)
                            ? ""
                            : "".equals(name) ? "" : "",
                // required status
                required
        );
    }

    @Override
    protected int checkValue(String value) {
        int check = super.checkValue(value);
        if (check == 0) return check;

        if ("Zipcode".equals(name)) {
            return R.string.validation_error_zipcode;
        }

        return R.string.validation_error_postalcode;
    }
}
