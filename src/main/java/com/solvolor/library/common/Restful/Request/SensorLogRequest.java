/*
 * Builds a "views"/"sensor-logs" request for one device over a date range, in the same shape as
 * RcLogRequest. Retrieve puts the device id into the id arguments and stores the two dates,
 * formatted by DateOnlyFormat.dateFormat, under startDate and endDate. getResourceId parses the id
 * back to a long.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.Date;

import dateformats.DateOnlyFormat;

abstract public class SensorLogRequest extends EntouchRequestBase
{
	protected SensorLogRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod method, String... deviceIds)
	{
		// Only the resource name differs from RcLogRequest.
		super("views", "sensor-logs", method, deviceIds);
	}

    protected SensorLogRequest(Parcel parcel)
    {
        super(parcel);
    }

    public static class Retrieve extends SensorLogRequest
    {
        //region Infrastructure

        public final static Parcelable.Creator<Retrieve> CREATOR = new Parcelable.Creator<Retrieve>() {
            @Override
            public Retrieve createFromParcel(Parcel parcel) { return new Retrieve(parcel); }

            @Override
            public Retrieve[] newArray(int size) { return new Retrieve[size]; }
        };

        private Retrieve(Parcel parcel) { super(parcel); }

        //endregion

        public Retrieve(long deviceId, Date startDate, Date endDate)
        {
            // The device id is passed as its decimal string; for example, 7 becomes "7".
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, Long.toString(deviceId));
            // Uses the shared DateOnlyFormat instance. A null date
            // throws when formatted.
            DateFormat df = DateOnlyFormat.dateFormat;
            // The dates use the same startDate and endDate keys as RcLogRequest, and their order
            // is not compared.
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
