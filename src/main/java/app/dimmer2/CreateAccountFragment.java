/*
 * Builds a new-user request from the first name, last name, e-mail and organization fields when
 * submit is tapped, and sends it through the hosting EntouchActivity. When the reply arrives, the
 * e-mail is copied from the sent request into the user settings before the host is told. The host
 * must implement AccountCreatedListener.
 */
package app.dimmer2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solvolor.library.common.Restful.Request.UserRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.mobile.R;

/**
 * Collects account details and sends them as a new user; handleResponse notifies the hosting
 * activity once the server answers.
 */
public class CreateAccountFragment extends ValidatingFragment {
    public static final String TAG = "p0.c";

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText organizationField;

    /**
     * handleResponse casts the activity to this type, so a host without it throws
     * ClassCastException.
     */
    public interface AccountCreatedListener {
        public void onAccountCreated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_account, container, false);

        firstNameField = (EditText) v.findViewById(R.id.frg_create_edt_first_name);
        lastNameField = (EditText) v.findViewById(R.id.frg_create_edt_last_name);

        emailField = (EditText) v.findViewById(R.id.frg_create_edt_email);

        organizationField = (EditText) v.findViewById(R.id.frg_create_edt_organization);

        // Text is read when the button is tapped, so edits made right up to submission are sent;
        // the host must be an EntouchActivity.
        v.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserRequest.Create request = new UserRequest.Create();
                request.setFirstName(firstNameField.getText().toString());
                request.setLastName(lastNameField.getText().toString());
                request.setEmail(emailField.getText().toString());
                request.setCompany(organizationField.getText().toString());
                ((EntouchActivity) getActivity()).sendRequest(request);
            }
        });

        return v;
    }

    @Override
    public void handleResponse(iRequest request, iResponse response) {
        // Casting null yields null, so a detached fragment returns before touching settings.
        AccountCreatedListener al = (AccountCreatedListener) getActivity();
        if (al == null)
            return;

        // The set-password step that follows reads the new account's e-mail from the settings.
        Settings.User.setEmail(getActivity(), ((UserRequest.Create) request).getEmail());
        al.onAccountCreated();
    }

}
