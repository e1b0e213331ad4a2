/*
 * Builds an alert search request on the "rest" and "alert" path pieces, created in code with the
 * Search method. The base class keeps account, facility and zone ids under "account", "facility"
 * and "zone" with protected accessors. Search overrides these as public, so callers work through
 * the nested class, and it also adds a "dc" id. setRcId is already public in the base.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AlertRequest extends EntouchRequestBase {
    /**
     * The only method-setting constructor is private and takes no arguments, so every instance
     * built in code is a Search created through the nested class.
     */
    private AlertRequest() {
        super("rest", "alert", com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Search);
    }

    protected AlertRequest(Parcel in) {
        super(in);
    }

    /**
     * A value stored by setAccountId comes back as a Long; the cast fails if anything else sits
     * under that key.
     */
    protected Long getAccountId() {
        return (Long) getValue("account");
    }

    protected Long getFacilityId() {
        return (Long) getValue("facility");
    }

    public void setRcId(Long value) {
        this.putLong("rc", value);
    }

    protected Long getZoneId() {
        return (Long) getValue("zone");
    }

    protected void setFacilityId(Long value) {
        this.putLong("facility", value);
    }

    protected void setAccountId(Long value) {
        this.putLong("account", value);
    }

    protected void setZoneId(Long value) {
        this.putLong("zone", value);
    }

    public static class Search extends AlertRequest {
        public static final Parcelable.Creator<Search> CREATOR = new Parcelable.Creator<Search>() {
            @Override
            public Search createFromParcel(Parcel in) {
                return new Search(in);
            }

            @Override
            public Search[] newArray(int size) {
                return new Search[size];
            }
        };

        public Search() {
            super();
        }

        public Search(Parcel in) {
            super(in);
        }

        public void setDcId(Long value) {
            this.putLong("dc", value);
        }

        @Override
        public Long getAccountId() {
            return super.getAccountId();
        }

        @Override
        public Long getFacilityId() {
            return super.getFacilityId();
        }

        @Override
        public void setRcId(Long value) {
            super.setRcId(value);
        }

        @Override
        public Long getZoneId() {
            return super.getZoneId();
        }

        @Override
        public void setFacilityId(Long value) {
            super.setFacilityId(value);
        }

        @Override
        public void setAccountId(Long value) {
            super.setAccountId(value);
        }

        @Override
        public void setZoneId(Long value) {
            super.setZoneId(value);
        }
    }
}
