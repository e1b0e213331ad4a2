/*
 * Packs entities or an error into a Bundle and posts it to a ResultReceiver. Data goes under key
 * "Entities" with result code 1, and errors go under "Error" with code 2. Any send is skipped when
 * the receiver is null.
 */
package app.dimmer;

import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.business.DomainError;

public abstract class ResultSender {

	protected static final <X extends Parcelable> void sendEntities(ResultReceiver receiver, X[] entities) {

		if (receiver == null)
			return;

		Bundle bundle = new Bundle();
		bundle.putParcelableArray("Entities", entities);

		receiver.send(1, bundle);
	}

	protected static final void sendError(ResultReceiver receiver, DomainError error) {

		if (receiver == null)
			return;

		Bundle bundle = new Bundle();
		bundle.putParcelable("Error", error);

		receiver.send(2, bundle);
	}

	protected static final void sendResponseError(ResultReceiver receiver, iResponse response) {

		// Wraps the response's message and headers in a DomainError with a fixed code, then sends
		// it the same way as any other error.
		DomainError error = new DomainError(268435456, response.getMessage(), response.getHeaders());

        sendError(receiver, error);
	}
}
