/*
 * Reads one lighting schedule entry from JSON into an iBasicLightingSchedule. ScheduleAdapter's
 * onValue copies each known key into the matching setter and hands every other key to the base
 * class's onValue. The response class only supplies that adapter through newParser, and it
 * rebuilds itself from a Parcel through its base constructor.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iLightingSchedule.iBasicLightingSchedule;

import java.io.IOException;

import app.io.JsonParser;

public class LightingScheduleResponse extends EntouchResponseBase<iBasicLightingSchedule> {

    /**********************************************************************************************
     * CREATOR
     *********************************************************************************************/
    public static final Parcelable.Creator<LightingScheduleResponse> CREATOR = new Parcelable.Creator<LightingScheduleResponse>() {
        @Override
        public LightingScheduleResponse createFromParcel(Parcel in) {
            // Android uses this static CREATOR to unmarshal the response, and it forwards to the
            // Parcel constructor.
            return new LightingScheduleResponse(in);
        }

        @Override
        public LightingScheduleResponse[] newArray(int size) {
            return new LightingScheduleResponse[size];
        }
    };


    /**********************************************************************************************
     * Constructors
     *********************************************************************************************/
    public LightingScheduleResponse() {
    }

    protected LightingScheduleResponse(Parcel in) {
        // No fields are declared here, so restoring from the Parcel is left entirely to the base
        // class.
        super(in);
    }

    /**********************************************************************************************
     * iADAPTER
     *********************************************************************************************/
    @Override
    protected EntityParser<iBasicLightingSchedule> newParser() {
        return new ScheduleAdapter();
    }

    /**
     * The adapter is private to this response, and in the shown code newParser is what creates it.
     */
    private static class ScheduleAdapter extends EntityParser<iBasicLightingSchedule> {
        public ScheduleAdapter() {
            super(iBasicLightingSchedule.class);
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader reader) throws IOException {
            switch (key) {
                case "DeviceMacAddress":
                    entity.setDeviceMacAddress(reader.readString());
                    break;
                case "ZoneMacAddress":
                    entity.setZoneMacAddress(reader.readString());
                    break;
                case "DayOfWeek":
                    entity.setDayOfWeek(reader.readByte());
                    break;
                case "Period":
                    entity.setPeriod(reader.readByte());
                    break;
                case "RelayPosition":
                    entity.setRelayPosition(reader.readByte());
                    break;
                case "RelayIsOn":
                    entity.setRelayIsOn(reader.readBoolean());
                    break;
                // The start time arrives as separate hour and minute fields, each read as a short.
                case "StartHour":
                    entity.setStartHour(reader.readShort());
                    break;
                case "StartMinute":
                    entity.setStartMinute(reader.readShort());
                    break;
                default:
                    // Unrecognised keys are delegated rather than dropped, unlike in adapters that
                    // have no default branch.
                    super.onValue(key, reader);
            }
        }
    }
}
