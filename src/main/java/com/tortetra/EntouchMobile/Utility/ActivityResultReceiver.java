package com.tortetra.EntouchMobile.Utility;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.service.RestfulService;

/**
 * Receives a RestfulService result on the main thread and hands it to the activity currently
 * attached through the activity field. The owner sets and clears that field under this object's
 * lock, the same lock the result is delivered under.
 */
public abstract class ActivityResultReceiver<A extends Activity> extends ResultReceiver {

    public A activity;

    public ActivityResultReceiver() {
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        iRequest request = resultData.getParcelable(RestfulService.REQUEST_KEY);
        iResponse response = resultData.getParcelable(RestfulService.RESPONSE_KEY);

        synchronized (this) {
            onResult(request, response);
            if (activity != null) {
                onResultWithActivity(request, response);
            }
        }
    }

    /**
     * Called for every result, whether or not an activity is attached.
     */
    protected abstract void onResult(iRequest request, iResponse response);

    /**
     * Called after onResult when an activity is attached.
     */
    protected abstract void onResultWithActivity(iRequest request, iResponse response);
}
