/*
 * Base fragment that gives subclasses a hook for request replies and a shared input check, which
 * reports failures in the hosting EntouchActivity's error dialog.
 */
package app.dimmer2;

import android.support.v4.app.Fragment;

import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.mobile.R;
import validation.Validator;

public abstract class ValidatingFragment extends Fragment {

    /**
     * Subclasses receive each request together with its reply here.
     */
    public abstract void handleResponse(iRequest req, iResponse resp);

    /**
     * Runs validation for input controls and displays an error message on failure.
     * Returns true when valid.
     */
    protected boolean validateInputs(Validator v, String... controls)
    {
        int result = v.validateAll(controls);
        Integer error;
        // A result of 0 means valid, -1 means empty and 1 is a generic error. Any other result is
        // used directly as the string resource id of the message.
        switch(result)
        {
            case -1:    error = R.string.validation_error_empty_string; break;
            case 1:     error = R.string.validation_error_generic_error; break;
            case 0:     return (true);
            default:    error = result; break;
        }

        EntouchActivity a = (EntouchActivity)getActivity();
        // Without an activity no dialog is shown, but false is still returned.
        if(a != null)
            a.showErrorDialog("Error: " + v.name, getString(error));

        return (false);
    }
}
