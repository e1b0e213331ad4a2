/*
 * Reads dimmer event records from a JSON response. The response base creates a DimmerEventParser,
 * which fills the current iDimmerEvent from each key and value. Start and end times arrive as text
 * and share one parsing branch.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDimmerEvent;

import app.io.JsonParser;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class is for deserializing dimmer event data from the server.
 */
public class DimmerEventResponse extends EntouchResponseBase<iDimmerEvent>
{

    public static Parcelable.Creator<DimmerEventResponse> CREATOR
            = new Parcelable.Creator<DimmerEventResponse>()
    {
        @Override
        public DimmerEventResponse createFromParcel(Parcel source)
        {
            return new DimmerEventResponse(source);
        }

        @Override
        public DimmerEventResponse[] newArray(int size)
        {
            return new DimmerEventResponse[size];
        }
    };

    /**
     * Calls the base class's no-argument constructor implicitly, which starts an empty item list.
     */
    public DimmerEventResponse()
    {
    }

    protected DimmerEventResponse(Parcel in)
    {
        super(in);
    }

    @Override
    protected EntityParser<iDimmerEvent> newParser()
    {
        return new DimmerEventParser();
    }

    private static class DimmerEventParser extends EntityParser<iDimmerEvent>
    {

        /**
         * Parses times written as year-month-day hour:minute:second in the default time zone; each
         * parser owns its own instance.
         */
        private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        public DimmerEventParser()
        {
            super(iDimmerEvent.class);
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader value) throws IOException
        {
            // Holds the start or end time parsed in the shared branch below.
            Date outGoingDateTime;
            switch (key)
            {
                case "EventPeriod":
                    entity.setEventPeriod(value.readByte());
                    break;

                case "ZoneMacAddress":
                    entity.setZoneMacAddress(value.readString());
                    break;

                case "StartDateTime":
                case "EndDateTime":
                    // A time that fails to parse is stored as null instead of aborting the whole
                    // response.
                    try
                    {
                        outGoingDateTime = dateFormat.parse(value.readString());
                    }
                    catch (ParseException e)
                    {
                        outGoingDateTime = null;
                    }
                    // The switch has already matched the key exactly, so this only chooses which
                    // of the two fields gets the parsed time.
                    if ("StartDateTime".equalsIgnoreCase(key))
                    {
                        entity.setStartDateTime(outGoingDateTime);
                    }
                    else
                    {
                        entity.setEndDateTime(outGoingDateTime);
                    }
                    break;

                case "Id":
                    entity.setId(value.readLong());
                    break;

                case "LightLevel":
                    entity.setLightLevel(value.readInteger());
                    break;

                case "DeviceMacAddress":
                    // DeviceMacAddress is stored as the entity's MAC address, separate from
                    // ZoneMacAddress.
                    entity.setMacAddress(value.readString());
                    break;

                default:
                    super.onValue(key, value);
            }
        }
    }
}
