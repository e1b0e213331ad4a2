/*
 * Checks a change-password form held in a map under the keys "Old_Password", "New_Password" and
 * "Conform_Password". validate runs both checks into one map of error key to localized message, so
 * several errors can come back together; an empty map means the form passed.
 */
package app.validation;

import android.content.Context;
import android.text.TextUtils;

import com.tortetra.mobile.R;

import java.util.HashMap;
import java.util.Map;

public class FormValidator {
    private void checkNewPassword(Context context, String newPassword, String rePassword, Map<String, String> errors) {
        // Null inputs become empty strings so the equals test below cannot throw. With both new
        // values missing, only the "New_Password" error is added, since two empty strings match.
        if (newPassword == null) {
            newPassword = "";
        }
        if (rePassword == null) {
            rePassword = "";
        }
        if (TextUtils.isEmpty(newPassword)) {
            errors.put("New_Password", context.getString(R.string.activity_change_new_passcode_missing));
        }
        // Runs even after a missing new password, so "1234" with an empty confirmation gives only
        // the mismatch error.
        if (!newPassword.equals(rePassword)) {
            errors.put("Passwords_Dont_Match", context.getString(R.string.activity_change_passcode_mismatch));
        }
    }

    private void checkOldPassword(Context context, String currentPassword, Map<String, String> errors) {
        if (TextUtils.isEmpty(currentPassword)) {
            errors.put("Old_Password", context.getString(R.string.activity_change_passcode_missing));
        }
    }

    public Map<String, String> validate(Context context, Map<String, Object> fields) {
        if (fields == null) {
            throw new IllegalArgumentException("No input values provided");
        } else if (context == null) {
            throw new IllegalArgumentException("No context provided");
        }
        // Each value is cast to String, so a non-string entry throws ClassCastException.
        String oldPassword = (String) fields.get("Old_Password");
        String newPassword = (String) fields.get("New_Password");
        String rePassword = (String) fields.get("Conform_Password");
        Map<String, String> errors = new HashMap();
        checkOldPassword(context, oldPassword, errors);
        checkNewPassword(context, newPassword, rePassword, errors);
        return errors;
    }
}
