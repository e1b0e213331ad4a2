/*
 * Models requests on dimmers under "rest" and "dimming". Update and Retrieve address one dimmer by
 * its MAC address as the single path segment. Search has no segment but can be narrowed by a
 * facility id body value. Update's setters write body fields through the base put methods, turning
 * DimmerHoldDuration, KeypadLock and DimmerSchedule values into their byte codes. A null argument
 * stores null instead of a code.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import model.DimmerHoldDuration;
import model.DimmerSchedule;
import model.KeypadLock;

//@formatter:off
public abstract class DimmerRequest extends EntouchRequestBase {

    // region Constructors

    protected DimmerRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod requestMethod, String... pathSegments) {
        super("rest", "dimming", requestMethod, pathSegments);
    }

    protected DimmerRequest(Parcel in) {
        super(in);
    }

    // endregion

    public static class Update extends DimmerRequest {

        // region Constructors

        public Update(String macAddress) {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update, macAddress);
        }

        // endregion

        // region Parcelable

        public static Parcelable.Creator<DimmerRequest.Update> CREATOR = new Parcelable.Creator<DimmerRequest.Update>() {

            @Override
            public DimmerRequest.Update createFromParcel(Parcel in) {
                return new DimmerRequest.Update(in);
            }

            @Override
            public DimmerRequest.Update[] newArray(int size) {
                return new DimmerRequest.Update[size];
            }
        };

        private Update(Parcel parcel)  {
            super(parcel);
        }

        // endregion

        // region Accessors

        public void setLightLevel(Integer lightLevel) {
            // Light level is stored as an Integer here, whereas dimmer-event requests store it as
            // a Byte.
            putInteger("LightLevel", lightLevel);
        }

        public void setOverrideDuration(DimmerHoldDuration connectionMode) {
            // The DimmerHoldDuration code is sent under "OverrideDuration", not "HoldDuration".
            putByte("OverrideDuration", (connectionMode != null) ? connectionMode.code : null);
        }

        public void setPasscode(String passCode) {
            putString("Passcode", passCode);
        }

        public void setSecurityMode(KeypadLock lockStatus) {
            // The KeypadLock code becomes the byte field "SecurityMode".
            putByte("SecurityMode", (lockStatus != null) ? lockStatus.code : null);
        }

        public void setHoldDuration(DimmerSchedule holdDuration) {
            // The DimmerSchedule code goes under "HoldDuration", so the two duration fields take
            // different enum types.
            putByte("HoldDuration", (holdDuration != null) ? holdDuration.code : null);
        }

        // endregion

    }

    public static class Retrieve extends DimmerRequest {

        // region Constructors

        public Retrieve(String macAddress) {
            // A Retrieve has no body fields, so the MAC address segment alone identifies the
            // dimmer.
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, macAddress);
        }

        // endregion

        // region Parcelable

        public static Parcelable.Creator<DimmerRequest.Retrieve> CREATOR = new Parcelable.Creator<DimmerRequest.Retrieve>() {

            @Override
            public DimmerRequest.Retrieve createFromParcel(Parcel in) {
                return new DimmerRequest.Retrieve(in);
            }

            @Override
            public DimmerRequest.Retrieve[] newArray(int size) {
                return new DimmerRequest.Retrieve[size];
            }
        };

        private Retrieve(Parcel parcel)  {
            super(parcel);
        }

        // endregion

    }

    public static class Search extends DimmerRequest {

        // region Constructors

        public Search() {
            // A Search has no path segment, and any narrowing comes from body values such as the
            // facility id.
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Search);
        }

        // endregion

        // region Parcelable

        public static Parcelable.Creator<DimmerRequest.Search> CREATOR = new Parcelable.Creator<DimmerRequest.Search>() {

            @Override
            public DimmerRequest.Search createFromParcel(Parcel in) {
                return new DimmerRequest.Search(in);
            }

            @Override
            public DimmerRequest.Search[] newArray(int size) {
                return new DimmerRequest.Search[size];
            }
        };

        private Search(Parcel parcel)  {
            super(parcel);
        }

        // endregion

        // region Accessors

        public void setFacilityId(Long facilityId) {
            // Stored as a Long body value, so a null id stores null.
            putLong("FacilityId", facilityId);
        }

        // endregion

    }

}
