/*
 * Runs one HTTP request over HttpURLConnection and turns the outcome into an iResponse instead of
 * throwing IOException. executeWith checks for an active network, opens the connection through a
 * ConnectionFactory, and sets the method, timeouts and headers. It writes a body for mutating
 * methods and then hands status handling to readResponse, which asks
 * RestfulGateway.RequestDispatcher for the response object that parses the stream. Failures at
 * each step become ErrorResponse variants, and processResponse runs on the result before it is
 * returned, except on the no-network path. executeAsync does the same work on a new thread.
 */
package app.io;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.solvolor.library.common.Restful.Request.EntouchRequestBase;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.ErrorResponse;
import com.solvolor.library.common.Restful.Response.iResponse;

import com.tortetra.mobile.R;
import app.restful.RestfulGateway;
import app.util.CursorUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class RequestSender {

    /**
     * Starts a fresh thread for every call, with no pooling. The callback runs on that background
     * thread, not on the caller's.
     */
    public static void executeAsync(final Context context, final iRequest request, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                iResponse response = execute(context, request);
                callback.onResponse(request, response);
            }

        }).start();
    }

    public interface RequestCallback {
        void onResponse(iRequest request, iResponse response);
    }

    /**
     * Seam for opening connections, so executeWith can be driven by something other than
     * url.openConnection.
     */
    interface ConnectionFactory {
        HttpURLConnection openConnection(URL url) throws IOException;
    }

    public static iResponse execute(Context context, iRequest request) {
        return executeWith(context, request, new ConnectionFactory() {
            public HttpURLConnection openConnection(URL url) throws IOException {
                return (HttpURLConnection) url.openConnection();
            }
        });
    }

    /**
     * Package-visible entry that takes the factory explicitly; execute passes one that simply
     * calls url.openConnection.
     */
    static iResponse executeWith(Context context, iRequest request, ConnectionFactory factory) {
        iResponse response;
        // Without a connected network no socket is attempted, and the no-connection response is
        // returned as is, without processResponse.
        if (!isNetworkAvailable(context)) {
            response = new ErrorResponse.NoConnectionErrorResponse(context);
        } else {
            URL u = request.getUrl();
            HttpURLConnection connection = null;
            try {
                connection = factory.openConnection(u);
            } catch (IOException ex) {
                // An unresolvable host is treated like being offline. Other open failures keep the
                // exception and use its message, falling back to a string resource when the
                // message is null.
                if (ex instanceof UnknownHostException) {
                    response = new ErrorResponse.NoConnectionErrorResponse(context);
                } else {
                    Log.i("EntityConnection", String.format("Error creating request: %s", new Object[]{ex}));
                    String message = ex.getMessage();
                    if (message == null) {
                        message = context.getString(R.string.error_creating_request);
                    }
                    response = new ErrorResponse(message, ex);
                }
                // Returns early because the timeout and header setup below needs an opened
                // connection.
                response.processResponse(request, context);
                return response;
            }
            // Resource values are in seconds and are converted to milliseconds. The fallbacks of
            // 5000 and 10000 are already milliseconds and apply only when a resource is missing.
            int connectTimeout = timeoutMillis(context, R.integer.connect_timeout, 5000);
            int readTimeout = timeoutMillis(context, R.integer.read_timeout, 10000);
            iRequest.RequestMethod method = request.getMethod();
            try {
                // When the flag is set, the Connection: close header asks the server to end the
                // connection after this exchange instead of keeping it for reuse.
                if (context.getResources().getBoolean(R.bool.disable_connection_pooling)) {
                    Log.i("RestfulConnection", "disabling connection pooling");
                    connection.setRequestProperty("Connection", "close");
                }
                connection.setRequestMethod(method.verb);
                connection.setDoInput(true);
                connection.setInstanceFollowRedirects(true);
                connection.setReadTimeout(readTimeout);
                connection.setConnectTimeout(connectTimeout);
                // The user name held by the credential store is sent as the platform header, but
                // only when one is set.
                String platform = RestfulGateway.CredentialStore.getUserName();
                if (platform != null) {
                    connection.setRequestProperty("EnTouch-Platform", platform);
                }
                // Versioned requests also send their version number as a decimal string header.
                if (request instanceof EntouchRequestBase) {
                    connection.setRequestProperty("EnTouch-Request-Version", Integer.toString(((EntouchRequestBase) request).getVersion()));
                }
                configure(connection, true);
                // Only mutating verbs get a body; the other verbs are sent without output.
                if (method.isMutating()) {
                    writeBody(connection, request);
                }
                configure(connection, false);
                // readResponse consumes the whole body here, before the finally block disconnects.
                response = readResponse(context, connection, request);
            } catch (IOException ex2) {
                Log.i("EntityConnection", String.format("Error executing request: %s", new Object[]{ex2}));
                String message2 = ex2.getMessage();
                if (message2 == null) {
                    message2 = context.getString(R.string.error_executing_request);
                }
                response = new ErrorResponse(message2, ex2);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            response.processResponse(request, context);
            return response;
        }
        return response;
    }

    // Called before (true) and after (false) the request body is written; does nothing.
    private static void configure(HttpURLConnection connection, boolean beforeWrite) {
    }

    /**
     * Checks status in order: 401 gives an authorization-required response, 400 to 415 give a
     * plain rejection, and every other code goes to the dispatched response object. Codes 200 to
     * 305, such as 204, read the normal stream with readBody. Any other code, such as 500 or 416,
     * reads the error stream with parseBody and gets a default message when the body yields none.
     */
    private static iResponse readResponse(Context context, HttpURLConnection connection, iRequest request) throws IOException {
        String message;
        iResponse response;
        int responseCode = connection.getResponseCode();
        if (responseCode == 401) {
            return new ErrorResponse.AuthorizationRequiredErrorResponse(context);
        }
        String errorMsg = errorMessage(responseCode, context);
        if (errorMsg != null) {
            return new ErrorResponse(errorMsg, null);
        }
        // The dispatcher picks the response class for this request, so body parsing belongs to
        // that type.
        iResponse response2 = RestfulGateway.RequestDispatcher.dispatch(request);
        InputStream stream = null;
        try {
            if (responseCode >= 200 && responseCode <= 305) {
                stream = connection.getInputStream();
                response2.readBody(request, stream);
                response = response2;
            } else {
                stream = connection.getErrorStream();
                response2.parseBody(request, stream);
                message = response2.getMessage();
                if (message == null || message.length() == 0) {
                    response2.setMessage(context.getString(R.string.empty_error_response));
                }
                response = response2;
            }
        } finally {
            // The stream is closed whichever branch ran, even if parsing throws.
            CursorUtils.close(stream);
        }
        return response;
    }

    /**
     * 401 never arrives here because readResponse handles it first. 403 gets fixed text, other
     * codes in the range share one string resource, and codes outside 400 to 415 return null,
     * meaning no early error.
     */
    private static String errorMessage(int responseCode, Context context) {
        if (responseCode >= 400 && responseCode <= 415) {
            switch (responseCode) {
                case 403:
                    return "Permission Denied";
                default:
                    return context.getString(R.string.request_rejected);
            }
        }
        return null;
    }

    /**
     * Reads an integer resource in seconds and returns milliseconds, so a value of 15 gives 15000.
     * A missing resource returns defaultValue unchanged, which callers supply in milliseconds.
     */
    private static int timeoutMillis(Context context, int resourceId, int defaultValue) {
        boolean useDefault = false;
        int retval = defaultValue;
        try {
            retval = context.getResources().getInteger(resourceId) * 1000;
        } catch (Resources.NotFoundException e) {
            useDefault = true;
        }
        if (useDefault) {
            return defaultValue;
        }
        return retval;
    }

    /**
     * Content type and encoding both come from the request, with the encoding sent as a separate
     * charset header.
     */
    private static void writeBody(HttpURLConnection connection, iRequest request) throws IOException {
        connection.setRequestProperty("Content-Type", request.getDataType());
        connection.setRequestProperty("charset", request.getDataEncoding());
        connection.setDoOutput(true);
        // Chunk length 0 selects the platform's default chunk size, so the body streams out
        // without first being buffered to learn its length.
        connection.setChunkedStreamingMode(0);
        OutputStream out = null;
        try {
            out = connection.getOutputStream();
            request.writeBody(out);
        } finally {
            CursorUtils.close(out);
        }
    }

    /**
     * getActiveNetworkInfo is null when no network is active. A network that exists but is not
     * connected also counts as unavailable.
     */
    private static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        return true;
    }

}
