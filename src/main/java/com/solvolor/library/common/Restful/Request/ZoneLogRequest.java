/*
 * Builds a Retrieve (GET) request on the "zone-logs" resource under the "views" base rather than
 * "rest". The path has three segments that pick one zone's log for one day. The nested Retrieve
 * class builds the path, and its CREATOR rebuilds it from a Parcel.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import dateformats.DateOnlyFormat;

public abstract class ZoneLogRequest extends EntouchRequestBase {
    private ZoneLogRequest(Parcel in)
    {
        super(in);
    }

    private ZoneLogRequest(String[] path)
    {
        // Passes the whole segment array, unlike the single-id constructors of the other requests.
        super("views", "zone-logs", RequestMethod.Retrieve, path);
    }


    public static class Retrieve extends ZoneLogRequest {

        protected Retrieve(Parcel in)
        {
            super(in);
        }

        public Retrieve(String controllerId, Date date, String zoneId)
        {
            // Segments go in the order controller, zone, date, not the order of the arguments. The
            // date is formatted with the shared DateOnlyFormat formatter, so only its day part
            // reaches the path.
            super(new String[]{controllerId, zoneId, DateOnlyFormat.dateFormat.format(date)});
        }

        public static final Parcelable.Creator<Retrieve> CREATOR
                = new Parcelable.Creator<Retrieve>() {
            @Override
            public Retrieve createFromParcel(Parcel in) {
                return new Retrieve(in);
            }
            @Override
            public Retrieve[] newArray(int size) {
                return new Retrieve[size];
            }
        };
    }
}
