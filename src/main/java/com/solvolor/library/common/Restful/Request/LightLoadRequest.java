/*
 * Builds lighting-load requests under the "rest" root and the "lighting" resource. Retrieve and
 * Update pass one facility id as the id argument, and Update also carries four nullable relay
 * on/off flags in the values map. Search passes no id and instead carries an optional FacilityId
 * value. Each nested type rebuilds itself from a Parcel through its CREATOR.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

abstract public class LightLoadRequest extends EntouchRequestBase
{
    /**
     * The ids are varargs, so Search can call this with none.
     */
    protected LightLoadRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod method, String... thermostatIds)
    {
        super("rest", "lighting", method, thermostatIds);
    }

    protected LightLoadRequest(Parcel parcel)
    {
        super(parcel);
    }

	public static class Retrieve extends LightLoadRequest
    {
        //region Infrastructure

        public static final Parcelable.Creator<Retrieve> CREATOR = new Parcelable.Creator<Retrieve>() {
            @Override
            public Retrieve createFromParcel(Parcel parcel) { return new Retrieve(parcel); }

            @Override
            public Retrieve[] newArray(int size) { return new Retrieve[size]; }
        };

        private Retrieve(Parcel parcel)
        {
            super(parcel);
        }

        //endregion

		public Retrieve(String facilityId)
		{
			super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, facilityId);
		}

		public String getResourceId()
		{
			// Returns the first entry of pathSegments as a string, unparsed.
			return pathSegments[0];
		}
	}

    public static class Search extends LightLoadRequest
    {
        //region Infrastructure

        public static final Parcelable.Creator<Search> CREATOR = new Parcelable.Creator<Search>()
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
            // No ids are passed, so any facility filter has to come from setFacilityId and travels
            // in the values map.
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Search);
        }

        //region Getter methods

        public Long getFacilityId() { return (Long)getValue("FacilityId"); }

        //endregion

        //region Setter methods

        public void setFacilityId(Long value) { super.putLong("FacilityId", value); }

        //endregion

    }

    public static class Update extends LightLoadRequest
    {
        //region Infrastructure

        public static final Parcelable.Creator<Update> CREATOR = new Parcelable.Creator<Update>()
        {
            @Override
            public Update createFromParcel(Parcel parcel) { return new Update(parcel); }

            @Override
            public Update[] newArray(int size) { return new Update[size]; }
        };

        private Update(Parcel parcel)
        {
            super(parcel);
        }

        //endregion

        public Update(String facilityId)
        {
            // Uses the same resource path as Retrieve and differs only in the method and the relay
            // values.
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update, facilityId);
        }

        public String getResourceId()
        {
            return pathSegments[0];
        }

        //region Getter methods

        public Boolean getRelay1LightOn() {
            // Returns null when the flag was never set, so callers can tell unset from false; the
            // other three relays behave the same way.
            return (Boolean)getValue("Relay1LightOn");
        }

        public Boolean getRelay2LightOn() {
            return (Boolean)getValue("Relay2LightOn");
        }

        public Boolean getRelay3LightOn() {
            return (Boolean)getValue("Relay3LightOn");
        }

        public Boolean getRelay4LightOn() {
            return (Boolean)getValue("Relay4LightOn");
        }

        //endregion

        //region Setter methods

        public void setRelay1LightOn(Boolean value) {
            // A null value is passed through as is. Each relay flag has its own key, so setting
            // one leaves the other three untouched.
            putBoolean("Relay1LightOn", value);
        }

        public void setRelay2LightOn(Boolean value) {
            putBoolean("Relay2LightOn", value);
        }

        public void setRelay3LightOn(Boolean value) {
            putBoolean("Relay3LightOn", value);
        }

        public void setRelay4LightOn(Boolean value) {
            putBoolean("Relay4LightOn", value);
        }

        //endregion

    }
}
