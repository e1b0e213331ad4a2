/*
 * A Parcelable response typed on the general iEntity that supplies no entity parser of its own.
 * Parceling and any other behaviour come from the base class.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iEntity;

public class PendingLightingScheduleResponse extends EntouchResponseBase<iEntity> {

    /**********************************************************************************************
     * CREATOR
     *********************************************************************************************/
    public static final Parcelable.Creator<PendingLightingScheduleResponse> CREATOR = new Parcelable.Creator<PendingLightingScheduleResponse>() {
        @Override
        public PendingLightingScheduleResponse createFromParcel(Parcel in) {
            // CREATOR lets Android rebuild the response from a Parcel through the protected
            // constructor.
            return new PendingLightingScheduleResponse(in);
        }

        @Override
        public PendingLightingScheduleResponse[] newArray(int size) {
            return new PendingLightingScheduleResponse[size];
        }
    };


    /**********************************************************************************************
     * Constructors
     *********************************************************************************************/
    public PendingLightingScheduleResponse() {
    }

    protected PendingLightingScheduleResponse(Parcel in) {
        // Called by CREATOR. The Parcel goes straight to the base constructor because this class
        // adds no fields.
        super(in);
    }

    /**********************************************************************************************
     * iADAPTER
     *********************************************************************************************/
    @Override
    protected EntityParser<iEntity> newParser() {
        // Returns null instead of an adapter, so this class maps no JSON keys onto an entity.
        return null;
    }
}
