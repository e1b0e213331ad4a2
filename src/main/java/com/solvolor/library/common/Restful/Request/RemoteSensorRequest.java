/*
 * Builds search requests for remote sensor modules under the "rest" root and the
 * "remote-sensor-module" resource. Search passes no ids and carries an optional FacilityId value,
 * which is read and written through the base class's getValue and putLong.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

abstract public class RemoteSensorRequest extends EntouchRequestBase
{
	protected RemoteSensorRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod method, String... deviceIds)
	{
		super("rest", "remote-sensor-module", method, deviceIds);
	}

    protected RemoteSensorRequest(Parcel parcel)
    {
        super(parcel);
    }

    public static class Search extends RemoteSensorRequest
    {
        //region Infrastructure

        public final static Parcelable.Creator<Search> CREATOR = new Parcelable.Creator<Search>()
        {
            @Override
            public Search createFromParcel(Parcel parcel) { return new Search(parcel); }

            @Override
            public Search[] newArray(int size) { return new Search[size]; }
        };

        private Search(Parcel parcel)
        {
            super(parcel);
        }

        //endregion

        public Search()
        {
            // Called with no ids, so any facility filter travels only in the values map.
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Search);
        }

        //region Getter methods

        public Long getFacilityId() { return (Long)getValue("FacilityId"); }

        //endregion

        //region Setter methods

        public void setFacilityId(Long value) { super.putLong("FacilityId", value); }

        //endregion

    }
}
