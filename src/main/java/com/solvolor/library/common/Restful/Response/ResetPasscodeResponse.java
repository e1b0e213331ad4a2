/*
 * A Parcelable response typed on iResetPasscode that supplies no parser of its own. newParser
 * returns null, and parceling is left to the base class.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iResetPasscode;

public class ResetPasscodeResponse extends EntouchResponseBase<iResetPasscode> {

    /**********************************************************************************************
     * CREATOR
     *********************************************************************************************/
    public static final Parcelable.Creator<ResetPasscodeResponse> CREATOR = new Parcelable.Creator<ResetPasscodeResponse>() {
        @Override
        public ResetPasscodeResponse createFromParcel(Parcel in) {
            // Android uses this static CREATOR to rebuild the response from a Parcel through the
            // protected constructor.
            return new ResetPasscodeResponse(in);
        }

        @Override
        public ResetPasscodeResponse[] newArray(int size) {
            return new ResetPasscodeResponse[size];
        }
    };


    /**********************************************************************************************
     * Constructors
     *********************************************************************************************/
    public ResetPasscodeResponse() {
    }

    protected ResetPasscodeResponse(Parcel in) {
        // Called by CREATOR. The Parcel goes straight to the base constructor because this class
        // adds no fields.
        super(in);
    }

    /**********************************************************************************************
     * iADAPTER
     *********************************************************************************************/
    @Override
    protected EntityParser<iResetPasscode> newParser() {
        // Returns null instead of an adapter, so this class maps no JSON keys onto an entity.
        return null;
    }
}
