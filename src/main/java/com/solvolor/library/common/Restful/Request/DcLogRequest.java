/*
 * Builds a retrieve request for the "dc-logs" view of one unit in one facility on one day. Unlike
 * the other date-based requests here, there is no null-date branch, so the date is always
 * formatted into the path.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import dateformats.DateOnlyFormat;

//@formatter:off
public abstract class DcLogRequest extends EntouchRequestBase {

    protected DcLogRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod requestMethod, String[] pathSegments) {
        super("views", "dc-logs", requestMethod, pathSegments);
    }

    protected DcLogRequest(Parcel in) {
        super(in);
    }

    public static class Retrieve extends DcLogRequest {

        public Retrieve(String facilityId, Date date, String unitId) {
            // The segment order is facility, unit, date. This differs from the parameter order,
            // which is facility, date, unit.
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, new String[]{ facilityId, unitId, DateOnlyFormat.dateFormat.format(date) });
        }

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
    }

}
