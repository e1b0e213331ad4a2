/*
 * Response type for an iForgotPassword entity that supplies construction, parcelling with its own
 * CREATOR, and a newParser that returns null instead of a field reader.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iForgotPassword;

public class ForgotPasswordResponse
        extends EntouchResponseBase<iForgotPassword> {

    public ForgotPasswordResponse() {
    }

    protected ForgotPasswordResponse(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ForgotPasswordResponse> CREATOR = new Parcelable.Creator<ForgotPasswordResponse>() {

        @Override
        public ForgotPasswordResponse createFromParcel(android.os.Parcel in) {
            return new ForgotPasswordResponse(in);
        }

        @Override
        public ForgotPasswordResponse[] newArray(int size) {
            return new ForgotPasswordResponse[size];
        }
    };

    @Override
    protected EntityParser<iForgotPassword> newParser() {
        // No EntityParser is created for this entity type, so no JSON fields are mapped to an
        // iForgotPassword here.
        return null;
    }
}
