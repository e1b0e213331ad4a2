/*
 * Turns an HVAC event JSON object into an iHvacEvent. Mode, setpoints, duration, temperature scale
 * and period are read as integers, and the start and end times are parsed with
 * DateTimeFormat.dateFormat and stored as epoch milliseconds. Unhandled keys are dropped without
 * calling the base reader.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iHvacEvent;

import java.io.IOException;
import java.util.Date;

import dateformats.DateTimeFormat;
import app.io.JsonParser;

public class HvacEventResponse
        extends EntouchResponseBase<iHvacEvent> {

    public HvacEventResponse() {
    }

    protected HvacEventResponse(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<HvacEventResponse> CREATOR = new Parcelable.Creator<HvacEventResponse>() {

        @Override
        public HvacEventResponse createFromParcel(android.os.Parcel in) {
            return new HvacEventResponse(in);
        }

        @Override
        public HvacEventResponse[] newArray(int size) {
            return new HvacEventResponse[size];
        }
    };

    @Override
    protected EntityParser<iHvacEvent> newParser() {
        // Each call returns a new reader, so no event state is shared between parses.
        return new HvacEventFieldReader();
    }

    protected static class HvacEventFieldReader
            extends EntityParser<iHvacEvent> {

        public HvacEventFieldReader() {
            super(iHvacEvent.class);
        }

        @Override
        public void onValue(String name, JsonParser.ValueReader reader)
                throws IOException {
            switch (name) {
                case "Id":
                    entity.setId(reader.readLong());
                    break;
                case "ZoneMacAddress":
                    entity.setZoneMacAddress(reader.readString());
                    break;
                case "HvacMode":
                    entity.setHvacMode(reader.readInteger());
                    break;
                case "HeatSetPoint":
                    entity.setHeatSetPoint(reader.readInteger());
                    break;
                case "CoolSetPoint":
                    entity.setCoolSetPoint(reader.readInteger());
                    break;
                case "IsOccupiedStatus":
                    entity.setOccupiedStatus(reader.readBoolean());
                    break;
                case "EventDuration":
                    entity.setEventDuration(reader.readInteger());
                    break;
                case "TempScale":
                    // The temperature scale is stored as a raw integer here, whereas
                    // FacilityResponse and HvacScheduleResponse convert it through
                    // TemperatureUnit.fromCode.
                    entity.setTempScale(reader.readInteger());
                    break;
                case "EventPeriod":
                    entity.setEventPeriod(reader.readInteger());
                    break;
                case "StartDateTime":
                    // The parsed Date is stored as milliseconds since the epoch through getTime.
                    Date date = reader.readDate(DateTimeFormat.dateFormat);
                    if (date != null) {
                        entity.setStartDateTime(date.getTime());
                    }
                    else {
                        // When readDate returns null the start time is set to null, which replaces
                        // any earlier value.
                        entity.setStartDateTime(null);
                    }
                    break;
                case "EndDateTime":
                    // Reuses the date variable declared in the StartDateTime case. This is legal
                    // because it is assigned here before it is read.
                    date = reader.readDate(DateTimeFormat.dateFormat);
                    if (date != null) {
                        entity.setEndDateTime(date.getTime());
                    }
                    else {
                        // A null date clears the end time the same way.
                        entity.setEndDateTime(null);
                    }
                    break;
                // Unhandled keys are ignored without reaching EntityParser.onValue.
                default:
                    break;
            }
        }
    }
}
