/*
 * Models create, update, delete and search requests for dimmer events under "rest" and
 * "dimmer-event". The abstract class holds all field logic as protected accessors over the base
 * key-value store. It stores start and end times as formatted strings and stores light level and
 * event period as bytes. Each nested class makes public only the accessors its operation uses.
 * Delete and Update carry the event id as their single path segment and read it back from there,
 * while Create and Search carry no segment.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//@formatter:off
public abstract class DimmerEventRequest extends EntouchRequestBase {

    /**
     * Each request has its own formatter with second precision. Locale.US keeps the digits ASCII,
     * and the default time zone is used for both formatting and parsing. As a field initializer,
     * it is also set up for objects rebuilt from a Parcel.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    protected DimmerEventRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod requestMethod, String... pathSegments) {
        super("rest", "dimmer-event", requestMethod, pathSegments);
    }

    protected DimmerEventRequest(Parcel in) {
        super(in);
    }

    /**
     * Reads back the string written by setEndDateTime and parses it with the same pattern. It
     * returns null both when the key is absent and when the text does not parse. Milliseconds are
     * lost on the round trip, so 12:00:00.750 comes back as 12:00:00.000.
     */
    protected Date getEndDateTime() {
        String dateString = (String) getValue("EndDateTime");
        if(dateString != null) {
            try {
                return dateFormat.parse(dateString);
            } catch (ParseException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    protected Byte getLightLevel() {
        // The cast relies on the value having been stored by setLightLevel as a Byte.
        return (Byte) getValue("LightLevel");
    }

    protected Date getStartDateTime() {
        // The parsing and null rules match getEndDateTime, applied to the "StartDateTime" key.
        String dateString = (String) getValue("StartDateTime");
        if(dateString != null) {
            try {
                return dateFormat.parse(dateString);
            } catch (ParseException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    protected void setDeviceMacAddress(String macAddress) {
        putString("DeviceMacAddress", macAddress);
    }

    protected void setEndDateTime(Date dateTime) {
        // A null date stores a null value under the key rather than leaving the key unset.
        putString("EndDateTime", (dateTime != null) ? dateFormat.format(dateTime): null);
    }

    protected void setEventPeriod(Byte eventPeriod) {
        putByte("EventPeriod", eventPeriod);
    }

    protected void setLightLevel(Byte lightLevel) {
        putByte("LightLevel", lightLevel);
    }

    protected void setStartDateTime(Date dateTime) {
        putString("StartDateTime", (dateTime != null) ? dateFormat.format(dateTime): null);
    }

    public static class Delete extends DimmerEventRequest {

        // region Constructors

        public Delete(long id) {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Delete, Long.toString(id));
        }

        // endregion

        // region Parcelable

        public static Parcelable.Creator<DimmerEventRequest.Delete> CREATOR = new Parcelable.Creator<DimmerEventRequest.Delete>() {

            @Override
            public DimmerEventRequest.Delete createFromParcel(Parcel in) {
                return new DimmerEventRequest.Delete(in);
            }

            @Override
            public DimmerEventRequest.Delete[] newArray(int size) {
                return new DimmerEventRequest.Delete[size];
            }
        };

        private Delete(Parcel parcel)  {
            super(parcel);
        }

        // endregion


        // region Accessors

        public long getId() {
            // Reverses the Long.toString from the constructor, so the id comes back exactly as
            // given.
            return Long.parseLong(pathSegments[0]);
        }

        // endregion

    }

    /**
     * Makes the start, end and light-level getters and setters public. The device address and
     * event period stay protected.
     */
    public static class Update extends DimmerEventRequest {

        // region Constructors

        public Update(long id) {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update, Long.toString(id));
        }

        // endregion

        // region Parcelable

        public static Parcelable.Creator<DimmerEventRequest.Update> CREATOR = new Parcelable.Creator<DimmerEventRequest.Update>() {

            @Override
            public DimmerEventRequest.Update createFromParcel(Parcel in) {
                return new DimmerEventRequest.Update(in);
            }

            @Override
            public DimmerEventRequest.Update[] newArray(int size) {
                return new DimmerEventRequest.Update[size];
            }
        };

        private Update(Parcel parcel)  {
            super(parcel);
        }

        // endregion

        // region Accessors

        public long getId() {
            // Reads the id from the path segment that the constructor wrote with Long.toString.
            return Long.parseLong(pathSegments[0]);
        }


        @Override
        public Date getEndDateTime() {
            return super.getEndDateTime();
        }

        @Override
        public Byte getLightLevel() {
            return super.getLightLevel();
        }

        @Override
        public Date getStartDateTime() {
            return super.getStartDateTime();
        }

        @Override
        public void setEndDateTime(Date dateTime) {
            super.setEndDateTime(dateTime);
        }

        @Override
        public void setLightLevel(Byte lightLevel) {
            super.setLightLevel(lightLevel);
        }

        @Override
        public void setStartDateTime(Date dateTime) {
            super.setStartDateTime(dateTime);
        }

        // endregion

    }

    /**
     * Exposes only setters, including the device MAC address and event period, which Update does
     * not offer.
     */
    public static class Create extends DimmerEventRequest {

        // region Constructors

        public Create() {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create);
        }

        // endregion

        // region Parcelable

        public static Parcelable.Creator<Create> CREATOR = new Parcelable.Creator<Create>() {

            @Override
            public Create createFromParcel(Parcel in) {
                return new Create(in);
            }

            @Override
            public Create[] newArray(int size) {
                return new Create[size];
            }
        };

        private Create(Parcel parcel)  {
            super(parcel);
        }

        // endregion

        // region Accessors

        @Override
        public void setDeviceMacAddress(String macAddress) {
            super.setDeviceMacAddress(macAddress);
        }

        @Override
        public void setEndDateTime(Date dateTime) {
            super.setEndDateTime(dateTime);
        }

        @Override
        public void setEventPeriod(Byte eventPeriod) {
            super.setEventPeriod(eventPeriod);
        }

        @Override
        public void setLightLevel(Byte lightLevel) {
            super.setLightLevel(lightLevel);
        }

        @Override
        public void setStartDateTime(Date dateTime) {
            super.setStartDateTime(dateTime);
        }

        // endregion

    }

    public static class Search extends DimmerEventRequest {

        // region Constructors

        public Search() {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Search);
        }

        // endregion

        // region Parcelable

        public static Parcelable.Creator<Search> CREATOR = new Parcelable.Creator<Search>() {

            @Override
            public Search createFromParcel(Parcel in) {
                return new Search(in);
            }

            @Override
            public Search[] newArray(int size) {
                return new Search[size];
            }
        };

        private Search(Parcel parcel)  {
            super(parcel);
        }

        // endregion

        // region Accessors

        @Override
        public void setDeviceMacAddress(String macAddress) {
            // Stores the address under "mac" instead of "DeviceMacAddress", so the key differs
            // from the one Create writes. getMac reads this same key back.
            putString("mac", macAddress);
        }

        public String getMac() {
            return (String) getValue("mac");
        }

        // endregion

    }

}
