/*
 * Reads a list of device log entries from a JSON response, where the entries sit in a Logs array
 * inside the response's Data object. DcLogParser turns each object in that array into a new iDcLog
 * through addEntry, and an inner handler writes that object's fields into it. The public addEntity
 * is overridden to do nothing, so the response base's own call when Data opens creates no empty
 * entry. Only the Logs objects add entries to the list the base returns.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDcLog;

import app.io.JsonParser;

import java.io.IOException;
import java.util.Date;

import model.HoldMode;

public class DcLogResponse extends EntouchResponseBase<iDcLog>
{

    public static final Parcelable.Creator<DcLogResponse> CREATOR = new Parcelable.Creator<DcLogResponse>()
    {
        public DcLogResponse createFromParcel(Parcel source)
        {
            return new DcLogResponse(source);
        }

        public DcLogResponse[] newArray(int size)
        {
            return new DcLogResponse[size];
        }
    };

    public DcLogResponse()
    {
        super();
    }

    protected DcLogResponse(Parcel source)
    {
        super(source);
    }


    @Override
    protected EntityParser<iDcLog> newParser()
    {
        return new DcLogParser();
    }

    /**
     * Its entity field refers to the log entry currently being filled, and list holds the entries
     * in the order the Logs objects appear.
     */
    private static class DcLogParser extends EntityParser<iDcLog>
    {

        public DcLogParser()
        {
            super(iDcLog.class);
        }

        @Override
        public JsonParser.JsonHandler onStartArray(String key)
        {
            if (key != null && "Logs".compareTo(key) == 0)
            {
                return new JsonParser.JsonHandler()
                {
                    @Override
                    public JsonParser.JsonHandler onStartObject(String key)
                    {
                        addEntry();
                        return new JsonParser.JsonHandler()
                        {
                            @Override
                            public void onValue(String key, JsonParser.ValueReader value) throws IOException
                            {
                                switch (key)
                                {
                                    case "OverrideStatus":
                                        // The byte code is mapped to a HoldMode through
                                        // HoldMode.fromCode.
                                        entity.setOverrideStatus(HoldMode.fromCode(value.readByte()));
                                        break;

                                    case "IsOverridden":
                                        entity.setOverridden(value.readBoolean());
                                        break;

                                    case "IsOnline":
                                        entity.setOnline(value.readBoolean());
                                        break;

                                    case "DrStatus":
                                        entity.setDrStatus(value.readShort());
                                        break;

                                    case "DrEventActive":
                                        entity.setDrEventActive(value.readBoolean());
                                        break;

                                    case "IsDrRunning":
                                        entity.setDrRunning(value.readBoolean());
                                        break;

                                    case "IsDrOptOut":
                                        entity.setDrOptOut(value.readBoolean());
                                        break;

                                    case "IsDrOptOutRemote":
                                        entity.setDrOptOutRemote(value.readBoolean());
                                        break;

                                    case "PemStatus":
                                        entity.setPemStatus(value.readShort());
                                        break;

                                    case "DateTime":
                                        // DateTime uses a pattern of day name, day, month, year,
                                        // time and numeric zone offset; an unparseable or missing
                                        // value leaves a null timestamp.
                                        Date d = value.readDateWithPattern("EEE, dd MMM yyyy HH:mm:ss Z");
                                        if (d != null)
                                        {
                                            entity.setTimestamp(d.getTime());
                                        }
                                        else
                                        {
                                            entity.setTimestamp(null);
                                        }
                                        break;

                                    case "LightLevel":
                                        entity.setLightLevelReading(value.readInteger());
                                        break;

                                    case "MacAddress":
                                        entity.setMacAddress(value.readString());
                                        break;


                                    default:
                                        super.onValue(key, value);
                                        break;
                                }
                            }
                        };
                    }
                };
            }
            return null;
        }

        /**
         * Reaches the inherited addEntity through super, which the empty override below would
         * otherwise hide.
         */
        private void addEntry()
        {
            super.addEntity();
        }

        /**
         * Left empty so that the response base's call on opening Data, and any other outside call,
         * adds no entry; entries come only from addEntry.
         */
        @Override
        public void addEntity()
        {
            //do nothing
        }
    }
}
