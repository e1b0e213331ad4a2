/*
 * Lets a user set a new password with a reset code for an email passed in the arguments.
 * onCreateView requires that email, can prefill the code, and wires the submit button to
 * submitReset. submitReset validates the code and then both password fields before sending a reset
 * request through the host activity. When the reset response arrives, handleResponse sends a login
 * request with the same email and the new password. Any other response calls
 * ResetListener.onFailure, so the host must be an EntouchActivity that also implements
 * ResetListener.
 */
package app.dimmer2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solvolor.library.common.Restful.Request.AuthenticationRequest;
import com.solvolor.library.common.Restful.Request.ResetPasswordRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.solvolor.library.common.Restful.Response.ResetPasscodeResponse;
import com.tortetra.mobile.R;

import java.security.NoSuchAlgorithmException;

import validation.PasswordValidator;
import validation.ResetCodeValidator;

public class ResetPasscodeFragment extends ValidatingFragment {
   public static final String TAG;
   public static final String EXTRA_EMAIL;
   public static final String EXTRA_CODE;

   static {
      TAG = "p0.w";
      // Argument keys are prefixed with the class name; EXTRA_EMAIL is required and EXTRA_CODE is
      // optional.
      EXTRA_EMAIL = ResetPasscodeFragment.class.getName() + ".Email";
      EXTRA_CODE = ResetPasscodeFragment.class.getName() + ".Code";
   }

   private EditText codeInput;
   private EditText newPasswordInput;
   private EditText confirmInput;
   /**
    * Read once in onCreateView and reused both for the reset request and for the follow-up login.
    */
   private String email;

   public ResetPasscodeFragment() {
   }

   private void submitReset() {
      EntouchActivity act = (EntouchActivity)this.getActivity();
      // Does nothing when the fragment is detached.
      if (act == null) {
         return;
      }
      String newPasswordRaw = this.newPasswordInput.getText().toString();
      String confirmRaw = this.confirmInput.getText().toString();
      String codeRaw = this.codeInput.getText().toString();
      // The code is checked first, and the passwords only when it passes; a false result from
      // validateInputs stops the submission.
      if (!this.validateInputs(new ResetCodeValidator(), new String[]{codeRaw})) {
         return;
      }
      if (!this.validateInputs(new PasswordValidator(), new String[]{newPasswordRaw, confirmRaw})) {
         return;
      }
      // Both the new password and its confirmation are sent along with the email and code.
      ResetPasswordRequest.Create req = new ResetPasswordRequest.Create(this.email, codeRaw, newPasswordRaw, confirmRaw);
      act.sendRequest(req);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Bundle extras = this.getArguments();
      if (extras != null) {
         this.email = extras.getString(EXTRA_EMAIL);
      }
      // Also throws when there are no arguments at all, which is why extras cannot be null at the
      // containsKey check below.
      if (this.email == null) {
         throw new IllegalArgumentException("No Email supplied");
      }
      View root = inflater.inflate(R.layout.fragment_reset_passcode, container, false);
      this.codeInput = (EditText)root.findViewById(R.id.frg_reset_password_code);
      this.newPasswordInput = (EditText)root.findViewById(R.id.frg_reset_password_new);
      this.confirmInput = (EditText)root.findViewById(R.id.frg_reset_password_confirm);
      if (extras.containsKey(EXTRA_CODE)) {
         this.codeInput.setText(extras.getString(EXTRA_CODE));
      }
      root.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ResetPasscodeFragment.this.submitReset();
         }
      });
      return root;
   }

   @Override
   public void handleResponse(iRequest req, iResponse resp) {
      // The cast throws ClassCastException if the host activity does not implement ResetListener.
      ResetPasscodeFragment.ResetListener callback = (ResetPasscodeFragment.ResetListener)this.getActivity();
      if (callback == null) {
         return;
      }
      if (resp instanceof ResetPasscodeResponse) {
         try {
            // Logs in with the text in the new-password field at the time the response arrives.
            AuthenticationRequest.login nextReq = new AuthenticationRequest.login(
                    this.email,
                    this.newPasswordInput.getText().toString());
            ((EntouchActivity)callback).sendRequest(nextReq);
         } catch (NoSuchAlgorithmException e) {
            // If the login request cannot be built, the error is only printed: no login is sent
            // and onFailure is not called.
            e.printStackTrace();
         }
      }
      else {
         // Every response that is not a ResetPasscodeResponse reports failure to the host.
         callback.onFailure();
      }
   }

   public interface ResetListener {
      void onFailure();
   }
}
