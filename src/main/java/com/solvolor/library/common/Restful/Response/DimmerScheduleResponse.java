package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDimmerSchedule;

import json.JsonStreamReader;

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
     * Parses one schedule entry for a dimmer.
     */
    private static class DimmerScheduleParser extends EntityParser<iDimmerSchedule>
    {
        public DimmerScheduleParser()
        {
            super(iDimmerSchedule.class);
        }

        @Override
        public void onValue(String key, JsonStreamReader.Value value) throws IOException
        {
            // With no break-out before the call below, every key, known or not, also goes to the
            // base handler after being stored.
            switch (key)
            {
                case "DeviceMacAddress":
                    entity.setDeviceMacAddress(value.getString());
                    break;

                case "ZoneMacAddress":
                    entity.setZoneMacAddress(value.getString());
                    break;

                case "DayOfWeek":
                    entity.setDayOfWeek(value.getCode());
                    break;

                case "Period":
                    entity.setPeriod(value.getCode());
                    break;

                case "IsSkipped":
                    entity.setSkipped(value.getBoolean());
                    break;

                case "StartHour":
                    entity.setStartHour(value.getShort());
                    break;

                case "StartMinute":
                    entity.setStartMinute(value.getShort());
                    break;

                case "LightLevel":
                    entity.setLightLevel(value.getInt());
                    break;

                case "IsPendingPush":
                    entity.setPendingPush(value.getBoolean());
                    break;
            }
            super.onValue(key, value);
        }
    }
}
