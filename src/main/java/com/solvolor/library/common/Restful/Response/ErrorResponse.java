/*
 * Represents a failed request as an iResponse. It holds a message and an optional exception, and
 * isSuccessful always reports false. Body reading, parsing, processing and setMessage do nothing,
 * so the message is fixed once the object is built. Two nested subclasses each build a set
 * message: one from a literal string, the other from a string resource looked up through a
 * Context. Parcelling writes the message and then the exception as a Serializable, and the Parcel
 * constructor reads them back in that same order.
 */
package com.solvolor.library.common.Restful.Response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Restful.Request.iRequest;

import java.io.InputStream;
import java.util.Map;

import com.tortetra.mobile.R;

public class ErrorResponse implements iResponse {

    /**
     * The message is a fixed literal and the exception is null, so the constructor's fallback to
     * the exception's message is never reached from here.
     */
    public static final class AuthorizationRequiredErrorResponse
            extends ErrorResponse {

        public AuthorizationRequiredErrorResponse(Context context) {
            super("Authorization Required", null);
        }

        public AuthorizationRequiredErrorResponse(Parcel in) {
            super(in);
        }

        /**
         * Each subclass has its own CREATOR so that unparcelling rebuilds the subclass type rather
         * than a plain ErrorResponse.
         */
        public static final Parcelable.Creator<AuthorizationRequiredErrorResponse> CREATOR = new Parcelable.Creator<AuthorizationRequiredErrorResponse>() {

            @Override
            public AuthorizationRequiredErrorResponse createFromParcel(Parcel in) {
                return new AuthorizationRequiredErrorResponse(in);
            }

            @Override
            public AuthorizationRequiredErrorResponse[] newArray(int size) {
                return new AuthorizationRequiredErrorResponse[size];
            }
        };
    }

    public static final class NoConnectionErrorResponse
            extends ErrorResponse {

        public NoConnectionErrorResponse(Context context) {
            // The text comes from a string resource looked up through the given context, so
            // context must not be null.
            super(context.getString(R.string.noConnection), null);
        }

        public NoConnectionErrorResponse(Parcel in) {
            super(in);
        }

        public static final Parcelable.Creator<NoConnectionErrorResponse> CREATOR = new Parcelable.Creator<NoConnectionErrorResponse>() {

            @Override
            public NoConnectionErrorResponse createFromParcel(Parcel in) {
                return new NoConnectionErrorResponse(in);
            }

            @Override
            public NoConnectionErrorResponse[] newArray(int size) {
                return new NoConnectionErrorResponse[size];
            }
        };

        @Override
        public void setMessage(String message) {
            // Ignore
        }
    }

    /**
     * Set only by the constructors; setMessage is a no-op, so this never changes after
     * construction.
     */
    private final String message;

    public final Exception exception;

    public ErrorResponse(String message, Exception exception) {
        // A null message falls back to the exception's message. Passing null for both throws a
        // NullPointerException from exception.getMessage().
        this.message = (message == null) ? exception.getMessage() : message;
        this.exception = exception;
    }

    @Override
    public void setMessage(String message) {
        // Ignored
    }

    @Override
    public boolean isSuccessful() {
        return false;
    }

    @Override
    public void parseBody(iRequest request, InputStream in) {
        // Ignored
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void processResponse(iRequest request, Context context) {
        // Ignored
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns null rather than an empty map, so callers must check for null before using the
        // headers.
        return null;
    }

    @Override
    public void readBody(iRequest request, InputStream in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the message first and then the exception, matching the order in writeToParcel.
     * Changing the order in one method without the other breaks unparcelling.
     */
    protected ErrorResponse(android.os.Parcel in) {
        message = in.readString();
        exception = (Exception) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeSerializable(exception);
    }

    /**
     * Rebuilds a plain ErrorResponse. Subclasses supply their own CREATOR to keep their type.
     */
    public static final Parcelable.Creator<ErrorResponse> CREATOR = new Parcelable.Creator<ErrorResponse>() {

        @Override
        public ErrorResponse createFromParcel(Parcel in) {
            return new ErrorResponse(in);
        }

        @Override
        public ErrorResponse[] newArray(int size) {
            return new ErrorResponse[size];
        }
    };
}
