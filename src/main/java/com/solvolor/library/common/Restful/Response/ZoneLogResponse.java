/*
 * Parses a zone-log JSON payload whose "Logs" array holds many zone readings, and exposes them as
 * the response's list of iZoneLog entities; the response can also be rebuilt from an Android
 * Parcel. ZoneLogHandler makes no entity of its own. For the "Logs" array it builds an inline
 * handler that starts a ZoneLogEntryHandler, with its entity already added, for each element. When
 * an element ends, that handler's list is appended to zoneLogs, and when the array ends the
 * collected list becomes the root parser's list. ZoneLogEntryHandler maps each reading's keys onto
 * setters of matching type.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iZoneLog;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import app.io.JsonParser.JsonHandler;
import app.io.JsonParser.ValueReader;

public class ZoneLogResponse
        extends EntouchResponseBase<iZoneLog> {

    /**
     *      Static data
     *******************************************************************************************/

    public static final
    Parcelable.Creator<ZoneLogResponse> CREATOR =

            new Creator<ZoneLogResponse>() {

                // Restores the response from a parcel through the protected constructor.
                @Override
                public ZoneLogResponse createFromParcel(Parcel source) { return (new ZoneLogResponse(source)); }

                // Allocates an array whose slots are all null.
                @Override
                public ZoneLogResponse[] newArray(int size) { return (new ZoneLogResponse[size]); }
            };




    /**
     *      Lifetime
     *******************************************************************************************/

    protected ZoneLogResponse(Parcel in) { super(in); }

    /**
     * No-argument constructor for a response filled by parsing.
     */
    public ZoneLogResponse() {}





    /**
     *      JSON parsing
     *******************************************************************************************/

    @Override
    protected EntityParser<iZoneLog> newParser() { return (new ZoneLogHandler()); }


    /**
     *      Collects the entries of the "Logs" array into the response list.
     */


    protected static class ZoneLogHandler
            extends EntityParser<iZoneLog> {

        /**
         * Null until a "Logs" array starts; when that array ends, this list becomes the parser's
         * list.
         */
        List<iZoneLog>      zoneLogs;


        public ZoneLogHandler() {
            super(iZoneLog.class);
        }


        @Override
        public JsonHandler onStartArray(String key) {

            JsonHandler handler;


            if ("Logs".equals(key)) {
                    // A new list for each "Logs" array, so a second array with that key starts
                    // over instead of adding to the first.
                    zoneLogs = new LinkedList<>();

                    handler = new JsonHandler() {
                        @Override
                        public JsonHandler onStartObject(String key) {

                            // This local handler shadows the outer variable of the same name; each
                            // array element gets its own entry handler.
                            ZoneLogEntryHandler handler = new ZoneLogEntryHandler();

                            // The entity must exist before the element's values arrive, because
                            // onValue writes to it directly.
                            handler.addEntity();

                            return handler;
                        }


                        @Override
                        public void onObjectEnd(String name, JsonHandler handler) {

                            ZoneLogEntryHandler                 entryHandler;


                            entryHandler = (ZoneLogEntryHandler) handler;

                            // Copies whatever the entry handler holds in its list into the
                            // collected zone logs.
                            zoneLogs.addAll(entryHandler.list);
                            super.onObjectEnd(name, handler);
                        }
                    };
            } else {
                    // Arrays other than "Logs" are handled by the base parser.
                    handler = super.onStartArray(key);
            }

            return handler;
        }


        @Override
        public void onArrayEnd(String name, JsonHandler handler) {

            if ("Logs".equals(name)) {
                    // The whole collected list is swapped in, so the result keeps the JSON array's
                    // order, and an empty array gives an empty list.
                    list = zoneLogs;
            } else {
                    super.onArrayEnd(name, handler);
            }
        }


        /**
         * A no-op, so calling addEntity on the root parser creates no entity; its result is held
         * only in list.
         */
        @Override
        public void addEntity() {
            //  No entities for a ZoneLogResponse.
        }
    }



    /**
     * Parses one element of the "Logs" array into an iZoneLog; whoever creates it must call
     * addEntity first.
     */
    protected static class ZoneLogEntryHandler
            extends EntityParser<iZoneLog>
    {

        public ZoneLogEntryHandler() { super(iZoneLog.class); }

        /**
         *      Server value reading
         *******************************************************************************************/

        @Override
        public void onValue(String key, ValueReader reader)
                throws IOException {

            Date        d;


            // Keys not listed are ignored and never reach the base parser.
            switch (key) {
                case "Humidity":
                    entity.setHumidity(reader.readInteger());

                    break;
                case "DehumidificationType":
                    // Mode and status codes are read as shorts; temperatures and set points are
                    // read as ints.
                    entity.setDehumidificationType(reader.readShort());
                    break;
                case "HumidifyStatus":
                    entity.setHumidifyStatus(reader.readShort());
                    break;
                case "HumiditySetPoint":
                    entity.setHumiditySetPoint(reader.readShort());
                    break;

                case "InsideTemperature":   entity.setInsideTemperature(reader.readInteger());    break;
                case "FacilityTempScale":   entity.setFacilityTempScale(reader.readInteger());      break;
                case "OverrideStatus":      entity.setOverrideStatus(reader.readInteger());     break;
                case "Sensor1Name":         entity.setSensor1Name(reader.readString());     break;
                case "Sensor1Value":        entity.setSensor1Value(reader.readInteger());     break;
                case "Sensor1Enabled":      entity.setSensor1Enabled(reader.readBoolean());   break;
                case "Sensor2Name":         entity.setSensor2Name(reader.readString());      break;
                case "Sensor2Value":        entity.setSensor2Value(reader.readInteger());      break;
                case "Sensor2Enabled":      entity.setSensor2Enabled(reader.readBoolean());   break;
                case "OutsideTemperature":  entity.setOutsideTemperature(reader.readInteger());    break;
                case "OutsideHumidity":     entity.setOutsideHumidity(reader.readInteger());         break;
                case "PemStatus":           entity.setPemStatus(reader.readShort());                   break;
                case "ShowCoolSetPoint":    entity.setShowCoolSetPoint(reader.readBoolean());    break;
                case "HvacStage":           entity.setHvacStage(reader.readInteger());        break;
                case "ShowHeatSetPoint":    entity.setShowHeatSetPoint(reader.readBoolean());      break;
                case "HvacStatus":          entity.setHvacStatus(reader.readInteger());     break;
                case "FanMode":             entity.setFanMode(reader.readInteger());     break;
                case "CoolSetPoint":        entity.setCoolSetPoint(reader.readInteger());         break;
                case "HeatSetPoint":        entity.setHeatSetPoint(reader.readInteger());     break;
                case "IsMotionDetected":    entity.setMotionDetected(reader.readBoolean());       break;
                case "MacAddress":          entity.setMacAddress(reader.readString());      break;
                // This timestamp uses an RFC 1123 style pattern with day and month names and a
                // numeric zone, unlike the iEntity.DATE_FORMAT used by the other parsers here.
                case "DateTime":            d = reader.readDateWithPattern("EEE, dd MMM yyyy HH:mm:ss Z");
                    // Stored as epoch milliseconds, or as null when no date was read.
                    if (d != null) entity.setDate(d.getTime());
                    else entity.setDate(null);
                    break;

                case "IsOccupied":      entity.setOccupied(reader.readBoolean());        break;
                case "IsOverridden":    entity.setOverridden(reader.readBoolean());        break;
                case "IsDrOptOut":      entity.setDrOptOut(reader.readBoolean());        break;
                case "IsPemOptOut":     entity.setPemOptOut(reader.readBoolean());        break;
                case "IsDrRunning":     entity.setDrRunning(reader.readBoolean());       break;
                case "DrStatus":        entity.setDrStatus(reader.readShort());          break;
                case "IsPemActive":     entity.setPemActive(reader.readBoolean());    break;
                case "DrEventActive":   entity.setDrEventActive(reader.readBoolean());         break;
            }
        }
    }
}
