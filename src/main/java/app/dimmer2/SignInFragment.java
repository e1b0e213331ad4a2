/*
 * Sign-in screen: it reads a login and password, checks the login's length, and sends an
 * authentication request through the hosting EntouchActivity. Replies come back through
 * handleResponse, which chains more requests. After authentication it fetches the partner when a
 * partner id above zero is known, then the user roles. Only the user-roles reply ends sign-in
 * through SignInListener. With the authenticate-only argument the chain stops right after
 * authentication. The hosting activity must be an EntouchActivity that also implements
 * SignInListener, because both casts are unchecked.
 */
package app.dimmer2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solvolor.library.common.Restful.Request.AuthenticationRequest;
import com.solvolor.library.common.Restful.Request.EntouchRequestBase;
import com.solvolor.library.common.Restful.Request.PartnerRequest;
import com.solvolor.library.common.Restful.Request.UserRolesRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.activity.ResetPasscodeActivity;
import com.tortetra.EntouchMobile.restfulService.response.AuthenticateRespoonse;
import com.tortetra.EntouchMobile.restfulService.response.PartnerResponse;
import com.tortetra.EntouchMobile.restfulService.response.UserRolesResponse;
import com.tortetra.mobile.R;

import java.security.NoSuchAlgorithmException;

import validation.Validator;

public class SignInFragment extends ValidatingFragment
{
    public static final String      TAG = "p0.z";
    public static final String      ARG_AUTHENTICATE_ONLY;
    public static final String      ARG_EMAIL;

    static
    {
        // Both argument keys are prefixed with this class's fully qualified name, so each key is
        // that name plus ".AuthenticateOnly" or ".Email".
        String name = SignInFragment.class.getName();
        ARG_AUTHENTICATE_ONLY = name + ".AuthenticateOnly";
        ARG_EMAIL = name + ".Email";
    }

    /**
     * Callback the hosting activity must implement; handleResponse casts getActivity() to it once
     * sign-in finishes.
     */
    public interface SignInListener
    {
        public void onSignInComplete();
    }

    /**
     * Set from ARG_AUTHENTICATE_ONLY in onCreateView; when true, a successful authentication
     * completes sign-in at once and skips the partner and role lookups.
     */
    private boolean                 authenticateOnly;

    private TextView.OnEditorActionListener passwordEditorListener =
            new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
                {
                    if (EditorInfo.IME_ACTION_DONE == actionId)
                        attemptLogin();

                    // Returning false leaves the event unconsumed, so the keyboard still runs its
                    // default handling for the action after the login attempt starts.
                    return (false);
                }
            };

    private View.OnClickListener signInClickListener =
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    attemptLogin();
                }
            };

    private View.OnClickListener forgotPasscodeListener =
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    TextView editBox = (TextView)getView().findViewById(R.id.edt_login);
                    // Passes whatever is typed in the login box, possibly empty, so the reset
                    // screen starts from it.
                    ResetPasscodeActivity.start(getActivity(), editBox.getText().toString());
                }
            };

    private View.OnClickListener signUpListener =
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String signUpUrl = getString(R.string.act_login_signup_link_url);

                    // Opens the sign-up URL from resources in whichever app handles ACTION_VIEW
                    // for it.
                    Intent signUpIntent = new Intent(Intent.ACTION_VIEW);
                    signUpIntent.setData(Uri.parse(signUpUrl));

                    startActivity(signUpIntent);
                }
            };

    // Posts an authentication message to the service...
    private void attemptLogin()
    {
        EntouchActivity a = (EntouchActivity)getActivity();
        // Without an attached activity there is nowhere to send the request, so the attempt is
        // dropped.
        if(a == null)
            return;

        String login = ((TextView) getView().findViewById(R.id.edt_login)).getText().toString();
        String password = ((TextView) getView().findViewById(R.id.edt_password)).getText().toString();
        // Only the login is validated; the password is sent as typed, even when empty. On failure
        // validateInputs has already shown the error dialog.
        if (!validateInputs(new Validator.LengthValidator("Email", false, null, null), login))
            return;

        try
        {
            a.sendRequest(new AuthenticationRequest.login(login, password));
        }
        catch(NoSuchAlgorithmException e)
        {
            // Nothing is sent when the hash algorithm is unavailable
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reset before the arguments are read, so a view created without the flag falls back to
        // the full sign-in chain.
        authenticateOnly = false;
        View v = inflater.inflate(R.layout.fragment_signin, container, false);

        // Populate our content...
        ((TextView)v.findViewById(R.id.edt_password))
                .setOnEditorActionListener(passwordEditorListener);

        // Populate password reset link...
        v.findViewById(R.id.txt_login_forgot_passcode_link).setOnClickListener(forgotPasscodeListener);

        // Bind to our buttons...
        v.findViewById(R.id.bttn_login).setOnClickListener(signInClickListener);
        v.findViewById(R.id.txt_login_signup_link).setOnClickListener(signUpListener);

        // Process our arguments...
        Bundle args = getArguments();
        if(args != null)
        {
            authenticateOnly = args.getBoolean(ARG_AUTHENTICATE_ONLY, false);

            String targetEmail = args.getString(ARG_EMAIL);
            // A supplied email is written in and the field disabled, so the user can only enter
            // the password for that account.
            if (targetEmail != null)
            {
                TextView editEmail = (TextView)v.findViewById(R.id.edt_login);
                editEmail.setText(targetEmail);
                editEmail.setEnabled(false);
            }
        }

        // INVISIBLE hides the sign-up link but keeps its layout space.
        if(authenticateOnly)
            v.findViewById(R.id.txt_login_signup_link).setVisibility(View.INVISIBLE);

        return (v);
    }

    @Override
    public void handleResponse(iRequest req, iResponse resp)
    {
        final EntouchActivity a = (EntouchActivity)getActivity();
        // Replies arriving after the fragment has detached are ignored.
        if(a == null)
            return;

        // Determine the type of response we processed...
        if (resp instanceof AuthenticateRespoonse)
        {
            if(authenticateOnly)
                ((SignInListener) getActivity()).onSignInComplete();
            else
            {
                // Fetch our partner identity...
                long partnerId;
                // A partner id of -1 falls back to the admin partner id. A result of zero or below
                // skips the partner fetch and goes straight to user roles; for example,
                // getPartnerId -1 and admin id 0 send UserRolesRequest.Search.
                if((partnerId = Settings.User.getPartnerId(a)) == -1)
                    partnerId = Settings.User.getAdminPartnerId(a);

                EntouchRequestBase req2;
                if(partnerId > 0)
                    req2 = new PartnerRequest.Retrieve(partnerId);
                else
                    req2 = new UserRolesRequest.Search();

                a.sendRequest(req2);
            }
        }
        else if(resp instanceof PartnerResponse)
        {
            // Fetch our user roles...
            a.sendRequest(new UserRolesRequest.Search());
        }
        else if(resp instanceof UserRolesResponse)
            ((SignInListener) getActivity()).onSignInComplete();
    }

    /**
     * Prefills the login email and focuses the password field.
     */
    public void prefillEmail(String email)
    {
        // Runs only when isAdded() is true and isDetached() is false, and only once the view exists; otherwise
        // the call does nothing.
        if (isAdded() && !isDetached())
        {
            View v = getView();
            if (v != null)
            {
                ((TextView) v.findViewById(R.id.edt_login)).setText(email);
                v.findViewById(R.id.edt_password).requestFocus();
            }
        }
    }
}
