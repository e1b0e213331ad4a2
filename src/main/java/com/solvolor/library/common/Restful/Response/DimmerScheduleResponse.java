/*
 * Reads dimmer schedule periods from a JSON response. The response base creates a
 * DimmerScheduleParser, and each key sets one field of the current iDimmerSchedule. Unlike the
 * other parsers here, each key, matched or not, is also passed on to the default handling.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDimmerSchedule;

import app.io.JsonParser;

import java.io.IOException;

/**
 * This class is for deserializing dimmer schedule data from the server.
 */
public class DimmerScheduleResponse extends EntouchResponseBase<iDimmerSchedule>
{

    public static final Parcelable.Creator<DimmerScheduleResponse> CREATOR
            = new Parcelable.Creator<DimmerScheduleResponse>()
    {
        public DimmerScheduleResponse createFromParcel(Parcel source)
        {
            return new DimmerScheduleResponse(source);
        }

        public DimmerScheduleResponse[] newArray(int size)
        {
            return new DimmerScheduleResponse[size];
        }
    };

    public DimmerScheduleResponse()
    {
    }

    private DimmerScheduleResponse(Parcel in)
    {
        super(in);
    }

    @Override
    protected EntityParser<iDimmerSchedule> newParser()
    {
        return new DimmerScheduleParser();
    }

    /**
     * Fills one schedule period per Data object; entity must already exist when onValue runs.
     */
    private static class DimmerScheduleParser extends EntityParser<iDimmerSchedule>
    {
        public DimmerScheduleParser()
        {
            super(iDimmerSchedule.class);
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader value) throws IOException
        {
            switch (key)
            {
                case "DeviceMacAddress":
                    entity.setDeviceMacAddress(value.readString());
                    break;

                case "ZoneMacAddress":
                    entity.setZoneMacAddress(value.readString());
                    break;

                case "DayOfWeek":
                    // DayOfWeek and Period are read as bytes, and StartHour and StartMinute as
                    // shorts.
                    entity.setDayOfWeek(value.readByte());
                    break;

                case "Period":
                    entity.setPeriod(value.readByte());
                    break;

                case "IsSkipped":
                    entity.setSkipped(value.readBoolean());
                    break;

                case "StartHour":
                    entity.setStartHour(value.readShort());
                    break;

                case "StartMinute":
                    entity.setStartMinute(value.readShort());
                    break;

                case "LightLevel":
                    entity.setLightLevel(value.readInteger());
                    break;

                case "IsPendingPush":
                    entity.setPendingPush(value.readBoolean());
                    break;
            }
            // Runs after the switch for every key, including the ones just stored, because no case
            // returns before it.
            super.onValue(key, value);
        }
    }
}
