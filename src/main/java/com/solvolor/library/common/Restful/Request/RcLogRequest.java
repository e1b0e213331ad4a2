/*
 * Builds a "views"/"rc-log-search" request for one device over a date range. Retrieve puts the
 * device id into the id arguments, and puts the start and end dates, formatted by
 * DateOnlyFormat.dateFormat, into the values map. getResourceId parses the id back to a long.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.Date;

import dateformats.DateOnlyFormat;

public class RcLogRequest extends EntouchRequestBase
{
	protected RcLogRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod method, String... deviceIds)
	{
		// The ids are varargs; Retrieve passes exactly one.
		super("views", "rc-log-search", method, deviceIds);
	}

    protected RcLogRequest(Parcel parcel)
    {
        super(parcel);
    }

    public static class Retrieve extends RcLogRequest
    {
        //region Infrastructure

        public final static Parcelable.Creator<Retrieve> CREATOR = new Parcelable.Creator<Retrieve>() {
            @Override
            public Retrieve createFromParcel(Parcel parcel)
            {
                return new Retrieve(parcel);
            }

            @Override
            public Retrieve[] newArray(int size)
            {
                return new Retrieve[size];
            }
        };

        private Retrieve(Parcel parcel) { super(parcel); }

        //endregion

        public Retrieve(long deviceId, Date startDate, Date endDate)
        {
            // The device id travels as its decimal string; for example, 1001 becomes "1001".
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, Long.toString(deviceId));
            // Dates are formatted with the shared DateOnlyFormat instance. A null startDate or
            // endDate throws when formatted.
            DateFormat df = DateOnlyFormat.dateFormat;
            // The two dates are stored as separate string values, and their order is not compared
            // here.
            this.putString("startDate", df.format(startDate));
            this.putString("endDate", df.format(endDate));
        }

        public long getResourceId()
        {
            // Parses the first path segment; Long.parseLong throws NumberFormatException if that
            // segment is not a decimal long.
            return Long.parseLong(this.pathSegments[0]);
        }
    }
}
