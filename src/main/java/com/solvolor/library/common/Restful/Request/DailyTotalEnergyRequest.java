/*
 * Builds retrieve requests for the "daily-total-energy" view of a facility, with an optional date
 * segment formatted by DateOnlyFormat and an optional "span" body value. setSpan is protected here
 * and public only on Retrieve, so callers set the span after construction.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import dateformats.DateOnlyFormat;

//@formatter:off
public abstract class DailyTotalEnergyRequest extends EntouchRequestBase {

    private DailyTotalEnergyRequest(String... pathSegments) {
        super("views", "daily-total-energy", com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, pathSegments);
    }

    private DailyTotalEnergyRequest(Parcel in) {
        super(in);
    }

    /**
     * The Byte is passed straight to putByte under "span", so a null value is stored as null.
     */
    protected void setSpan(Byte span) {
        putByte("span", span);
    }

    public static class Retrieve extends DailyTotalEnergyRequest {

        public Retrieve(long facilityId, Date date) {
            // One segment holds the facility id, and a second holds the date only when the date is
            // not null. For example, facility 7 without a date yields the path segments ["7"].
            super(new String[date == null ? 1 : 2]);
            pathSegments[0] = Long.toString(facilityId);
            if(date != null) {
                pathSegments[1] = DateOnlyFormat.dateFormat.format(date);
            }
        }

        // region Parcelable

        public static final Parcelable.Creator<Retrieve> CREATOR = new Parcelable.Creator<Retrieve>() {
            @Override
            public Retrieve createFromParcel(Parcel in) {
                return new Retrieve(in);
            }

            @Override
            public Retrieve[] newArray(int size) {
                return new Retrieve[size];
            }
        };

        public Retrieve(Parcel in) {
            super(in);
        }

        // endregion

        // region Accessors

        @Override
        public void setSpan(Byte span) {
            super.setSpan(span);
        }

        // endregion
    }

}
