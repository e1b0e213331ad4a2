package com.tortetra.EntouchMobile.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.ErrorResponse;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.activity.StartActivity;

import app.util.Logger;

import app.io.RequestSender;

import java.security.InvalidParameterException;

/**
 * A service class which abstracts the complexity involved with initiating RESTful requests
 * for data.
 */
public class RestfulService extends IntentService {
    /**
     * The Intent key used for storing requests in the intent bundle.
     */
    public static final String REQUEST_KEY = RestfulService.class.getName() + ".Request";
    /**
     * The Intent key used for storing result receivers in the intent bundle.
     */
    public static final String RECEIVER_KEY = RestfulService.class.getName() + ".Receiver";
    /**
     * The Intent key used for storing responses in the result data bundle.
     */
    public static final String RESPONSE_KEY = RestfulService.class.getName() + ".Response";
    /**
     * The send-broadcast key.
     */
    public static final String SEND_BROADCAST_KEY = RestfulService.class.getName() + ".SendBroadcast";
    /**
     * The local-broadcast key.
     */
    public static final String LOCAL_BROADCAST_KEY = RestfulService.class.getName() + ".LocalBroadcast";

    /**
     * Constructs a new instance.
     */
    public RestfulService() {
        // The name given to the superclass becomes the name of the single worker thread, which
        // handles queued intents one at a time.
        super(RestfulService.class.getName());
    }

    /**
     * Starts a new request. The ResultReceiver, if supplied, will be passed a Bundle instance
     * containing a Response.
     *
     * @param c The Context to send from.
     * @param req The Request instance to use.
     * @param rs The receiver to use to handle the result.
     */
    public static void startRequest(Context c, iRequest req, ResultReceiver rs) {
        Intent intent = new Intent(c, RestfulService.class);

        // The request travels as a Parcelable extra, so every iRequest implementation must survive
        // parceling.
        intent.putExtra(REQUEST_KEY, req);

        // The receiver is optional; without it, non-authorization responses are dropped after
        // sending.
        if (rs != null) {
            intent.putExtra(RECEIVER_KEY, rs);
        }

        c.startService(intent);
    }

    /**
     * Handles new requests. The ResultReceiver, if supplied, will be passed a Bundle instance
     * containing a Response. Responses requiring authorization are handed to StartActivity.
     *
     * @param intent The Intent to process.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        iRequest request = intent.getParcelableExtra(REQUEST_KEY);

        if (request == null) {
            Logger.log(this, "No request object supplied");
            // A missing request fails the intent on the worker thread instead of sending a request
            // with no content.
            throw new InvalidParameterException("You must supply a request object");
        }

        Context c = getApplicationContext();
        iResponse response = RequestSender.execute(c, request);
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER_KEY);

        // Authorization-required responses bypass the receiver. StartActivity is handed the
        // original request and receiver so the call can be retried after sign-in.
        if (ErrorResponse.AuthorizationRequiredErrorResponse.class.isAssignableFrom(response.getClass())) {
            try {
                StartActivity.startForRelogin(c, request, receiver);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        } else if (receiver != null) {
            // Returning the request along with the response lets one receiver that serves several
            // requests tell the results apart.
            Bundle bundle = new Bundle(2);

            bundle.putParcelable(RESPONSE_KEY, response);
            bundle.putParcelable(REQUEST_KEY, request);

            // The result code is always 0; receivers must read RESPONSE_KEY to tell success from
            // error.
            receiver.send(0, bundle);
        }
    }
}
