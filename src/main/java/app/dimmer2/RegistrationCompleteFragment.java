/*
 * Shows the registration-complete screen; tapping its finished button notifies the host activity,
 * which must implement RegistrationCompleteListener.
 */
package app.dimmer2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.mobile.R;

public class RegistrationCompleteFragment extends ValidatingFragment {
	public interface RegistrationCompleteListener {
		void onRegistrationFinished();
	}

	public static final String TAG = "p0.u";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_registration_complete, container, false);
		
		result.findViewById(R.id.frg_registration_complete_finished) //
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cast assumes the host activity implements the listener, so any other
						// host makes this tap throw ClassCastException.
						RegistrationCompleteListener listener = (RegistrationCompleteListener) getActivity();
						listener.onRegistrationFinished();
					}
				});

		return result;
	}

	/**
	 * Any response routed here is ignored; the screen reacts only to the button tap.
	 */
	@Override
	public void handleResponse(iRequest request, iResponse response) {}
}
