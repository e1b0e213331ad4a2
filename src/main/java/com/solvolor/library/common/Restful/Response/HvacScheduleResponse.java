/*
 * Turns one HVAC schedule entry in JSON into an iHvacSchedule. The MAC address is read as a
 * string, the day, start time, setpoints and period as bytes, and the skipped flag as a boolean.
 * The temperature scale and occupancy byte codes are converted through TemperatureUnit.fromCode
 * and Occupancy.fromCode. Unhandled keys go to the EntityParser default handling.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iHvacSchedule;

import java.io.IOException;

import model.Occupancy;
import model.TemperatureUnit;
import app.io.JsonParser;

public class HvacScheduleResponse
        extends EntouchResponseBase<iHvacSchedule> {

    public HvacScheduleResponse() {
    }

    protected HvacScheduleResponse(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<HvacScheduleResponse> CREATOR = new Parcelable.Creator<HvacScheduleResponse>() {

        @Override
        public HvacScheduleResponse createFromParcel(android.os.Parcel in) {
            return new HvacScheduleResponse(in);
        }

        @Override
        public HvacScheduleResponse[] newArray(int size) {
            return new HvacScheduleResponse[size];
        }
    };

    @Override
    protected EntityParser<iHvacSchedule> newParser() {
        // Each call returns a new reader, so no schedule state carries over between parses.
        return new HvacScheduleFieldReader();
    }

    /**
     * Private, so the only way to get this reader is through newParser.
     */
    private static class HvacScheduleFieldReader
            extends EntityParser<iHvacSchedule>{

        public HvacScheduleFieldReader() {
            super(iHvacSchedule.class);
        }

        @Override
        public void onValue(String name, JsonParser.ValueReader reader)
                throws IOException {
            switch (name) {
                case "MacAddress":
                    entity.setMacAddress(reader.readString());
                    break;
                case "DayOfWeek":
                    // These fields are read as byte codes.
                    entity.setDayOfWeek(reader.readByte());
                    break;
                case "StartHour":
                    entity.setStartHour(reader.readByte());
                    break;
                case "StartMinute":
                    entity.setStartMinute(reader.readByte());
                    break;
                case "HeatSetPoint":
                    entity.setHeatSetPoint(reader.readByte());
                    break;
                case "CoolSetPoint":
                    entity.setCoolSetPoint(reader.readByte());
                    break;
                case "TempScale":
                    // Unlike the plain byte fields, these two codes are converted before they are
                    // stored.
                    entity.setTempScale(TemperatureUnit.fromCode(reader.readByte()));
                    break;
                case "OccupancyStatus":
                    entity.setOccupancyStatus(Occupancy.fromCode(reader.readByte()));
                    break;
                case "Period":
                    entity.setPeriod(reader.readByte());
                    break;
                case "IsSkipped":
                    // The skipped flag is the only boolean field in the entry.
                    entity.setSkipped(reader.readBoolean());
                    break;
                default:
                    // Keys that no case handles are passed to the base reader.
                    super.onValue(name, reader);
                    break;
            }
        }
    }
}
