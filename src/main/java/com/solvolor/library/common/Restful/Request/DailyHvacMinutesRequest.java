/*
 * Builds retrieve requests for the "daily-hvac-minutes" view of one facility, optionally limited
 * to one day. The path segments are the facility id and, when a date is given, that date as
 * zero-padded year-month-day.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//@formatter:off
public abstract class DailyHvacMinutesRequest extends EntouchRequestBase {

    private DailyHvacMinutesRequest(String... pathSegments) {
        super("views", "daily-hvac-minutes", com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, pathSegments);
    }

    private DailyHvacMinutesRequest(Parcel in) {
        super(in);
    }

    public static class Retrieve extends DailyHvacMinutesRequest {

        // region Constructor
        public Retrieve(long facilityId, Date date) {
            // The array is sized before the segments are known: one slot for the facility id, plus
            // a second only when a date is given. For example, facility 42 with no date yields
            // just "42". The slots are filled after super returns, through the inherited
            // pathSegments field.
            super(new String[date == null ? 1 : 2]);
            pathSegments[0] = Long.toString(facilityId);

            if(date != null) {
                // Locale.US keeps the digits ASCII whatever the device locale is. The day is taken
                // in the default time zone.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                pathSegments[1] = format.format(date);
            }
        }
        // endregion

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

        protected Retrieve(Parcel in) {
            super(in);
        }

        // endregion
    }

}
