/*
 * Parses an iRcLog entry together with four nested relay objects. RcLogAdapter handles the top
 * level. When a "Relay1" to "Relay4" object starts, it gives parsing to a new RcRelayLogAdapter
 * that owns its own relay-log entity. When that object ends, it copies that entity onto the log's
 * matching relay setter. The only top-level value it reads itself is DateTime, and other values
 * and objects go to the base class.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iRcLog;

import java.io.IOException;

import app.io.JsonParser;

public class RcLogResponse extends EntouchResponseBase<iRcLog> {

    /**********************************************************************************************
     * CREATOR
     *********************************************************************************************/
    public static final Parcelable.Creator<RcLogResponse> CREATOR = new Parcelable.Creator<RcLogResponse>() {
        @Override
        public RcLogResponse createFromParcel(Parcel in) {
            // Android uses this static CREATOR to rebuild the response from a Parcel through the
            // protected constructor.
            return new RcLogResponse(in);
        }

        @Override
        public RcLogResponse[] newArray(int size) {
            return new RcLogResponse[size];
        }
    };


    /**********************************************************************************************
     * Constructors
     *********************************************************************************************/
    public RcLogResponse() {
    }

    protected RcLogResponse(Parcel in) {
        super(in);
    }

    /**********************************************************************************************
     * iADAPTER
     *********************************************************************************************/
    @Override
    protected EntityParser<iRcLog> newParser() {
        return new RcLogAdapter();
    }


    /**********************************************************************************************
     * RcLog
     *********************************************************************************************/
    public static class RcLogAdapter extends EntityParser<iRcLog> {
        public RcLogAdapter() {
            super(iRcLog.class);
        }

        @Override
        public JsonParser.JsonHandler onStartObject(String key) {
            switch (key) {
                // Keys map to zero-based indices, so "Relay1" gets 0 and "Relay4" gets 3.
                case "Relay1": return new RcRelayLogAdapter(entity, 0);
                case "Relay2": return new RcRelayLogAdapter(entity, 1);
                case "Relay3": return new RcRelayLogAdapter(entity, 2);
                case "Relay4": return new RcRelayLogAdapter(entity, 3);
                default: return super.onStartObject(key);
            }
        }

        @Override
        public void onObjectEnd(String key, JsonParser.JsonHandler item) {
            // Only handlers created by onStartObject for the same key reach these casts; those are
            // always RcRelayLogAdapter instances.
            switch (key) {
                case "Relay1": entity.setRelay1(((RcRelayLogAdapter) item).entity); break;
                case "Relay2": entity.setRelay2(((RcRelayLogAdapter) item).entity); break;
                case "Relay3": entity.setRelay3(((RcRelayLogAdapter) item).entity); break;
                case "Relay4": entity.setRelay4(((RcRelayLogAdapter) item).entity); break;
            }
            // The base class still sees every object end, including the four relay ones, after the
            // relay has been stored on the log.
            super.onObjectEnd(key, item);
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader reader) throws IOException {
            switch (key) {
                case "DateTime":
                    // The pattern expects a weekday abbreviation, a two-digit day, a month
                    // abbreviation, a four-digit year, 24-hour time and a numeric zone offset. How
                    // a mismatch is reported depends on readDateWithPattern.
                    entity.setDateTime(reader.readDateWithPattern("EEE, dd MMM yyyy HH:mm:ss ZZZ"));
                    break;
                default: super.onValue(key, reader);
            }
        }
    }

    /**
     * Parses one relay's log fields. The log and index are kept for reference only; onValue
     * never uses them.
     */
    public static class RcRelayLogAdapter extends EntityParser<iRcLog.iRcRelayLog> {
        public final iRcLog log;
        public final int index;

        public RcRelayLogAdapter(iRcLog log, int index) {
            super(iRcLog.iRcRelayLog.class);
            // addEntity runs in the constructor because onStartObject returns this handler
            // directly, so entity must exist before the first onValue writes to it and before
            // onObjectEnd reads it.
            addEntity();
            this.log = log;
            this.index = index;
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader reader) throws IOException {
            // Keys not listed are ignored here, because there is no default branch to the base
            // class.
            switch (key) {
                case "IsActive":
                    entity.setActive(reader.readBoolean());
                    break;
                case "Name":
                    entity.setName(reader.readString());
                    break;
                case "IsOnSchedule":
                    entity.setOnSchedule(reader.readBoolean());
                    break;
            }
        }
    }
}
