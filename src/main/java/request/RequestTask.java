package request;

import android.content.Context;
import android.os.AsyncTask;

import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;

import app.io.RequestSender;

/**
 * Sends requests one after another in the background through RequestSender and hands all of the
 * responses to the listener on the main thread, in the order of the requests.
 */
public class RequestTask<T extends Context & RequestTask.RequestListener> extends AsyncTask<iRequest, Void, iResponse[]> {

    public interface RequestListener {
        /**
         * @param requests the requests that were sent
         * @param results  the response to each request, at the same index
         */
        void onRequestsCompleted(iRequest[] requests, iResponse[] results);
    }

    private final T listener;
    private iRequest[] requests;

    public RequestTask(T listener) {
        this.listener = listener;
    }

    @Override
    protected iResponse[] doInBackground(iRequest... requests) {
        this.requests = requests;
        iResponse[] responses = new iResponse[requests.length];
        for (int i = 0; i < requests.length; i++) {
            responses[i] = RequestSender.execute(listener, requests[i]);
        }
        return responses;
    }

    @Override
    protected void onPostExecute(iResponse[] responses) {
        listener.onRequestsCompleted(requests, responses);
    }
}
