/*
 * Turns a sensor-log JSON payload into an iSensorLog entity, and lets the response be rebuilt from
 * an Android Parcel through its protected constructor and CREATOR. Parsing runs through a tree of
 * handlers. SensorLogHandler reads the category fields and hands the "Sensors" object to
 * SensorEntriesHandler, which gives each member to a SensorEntryHandler keyed by the member name.
 * Each sensor's "Logs" array is split again into one SensorLogEntryHandler per element. Results
 * travel back up through the end callbacks, where each parent copies its children's lists into
 * arrays on its own entity.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iSensorLog;
import com.solvolor.library.common.Model.Entity.iSensorLog.iSensorEntry;
import com.solvolor.library.common.Model.Entity.iSensorLog.iSensorLogEntry;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import app.io.JsonParser.JsonHandler;
import app.io.JsonParser.ValueReader;

/**
 * The response type that the parcel constructor and newParser tie to the sensor-log handler tree
 * below.
 */
public class SensorLogResponse
        extends EntouchResponseBase<iSensorLog> {




    /**
     *      Statics
     *******************************************************************************************/

    public static final
    Parcelable.Creator<SensorLogResponse>   CREATOR =

            new Creator<SensorLogResponse>() {

                @Override
                public SensorLogResponse createFromParcel(Parcel source) {

                    // Called when unparcelling; the protected constructor hands the parcel to the
                    // base class to restore its state.
                    return (new SensorLogResponse(source));
                }

                @Override
                public SensorLogResponse[] newArray(int size) {

                    // Returns an array of the requested length with every slot null, as
                    // Parcelable.Creator requires.
                    return (new SensorLogResponse[size]);
                }
            };
            
            
            
            
            
    /**
     *      Lifetime
     *******************************************************************************************/

    protected SensorLogResponse(Parcel in) { super(in); }

    /**
     * No-argument constructor for a response that is filled by parsing rather than from a parcel.
     */
    public SensorLogResponse() {}




    /**
     *      JSON parsing
     *******************************************************************************************/

    @Override
    protected EntityParser<iSensorLog>  newParser() { return (new SensorLogHandler()); }


    /**
     * Root of the handler tree; its entity receives the category fields and the final array of
     * sensors.
     */
    public static class SensorLogHandler
            extends EntityParser<iSensorLog>
            {

        public SensorLogHandler() { super(iSensorLog.class); }

        @Override
        public JsonHandler onStartObject(String key) {

            JsonHandler             handler;


            switch (key) {
                case "Sensors":
                    // Only the "Sensors" object gets a dedicated handler; any other nested object
                    // falls back to the base parser.
                    handler = new SensorEntriesHandler();
                    break;

                default:
                    handler = super.onStartObject(key);
                    break;
            }

            return (handler);
        }

        @Override
        public void onObjectEnd(String name, JsonHandler handler) {

            List<iSensorEntry>  entries;


            switch (name) {

                case "Sensors":
                    // This cast holds only because onStartObject returns a SensorEntriesHandler for
                    // the same key.
                    entries = ((SensorEntriesHandler) handler).entries;
                    // The linked list is copied into an array of exactly its size, in document
                    // order, so an empty "Sensors" object stores a zero-length array.
                    entity.setSensorEntries(
                        entries.toArray( new iSensorEntry[entries.size()] ));
                    break;
            }

            // The base callback runs for every nested object, including "Sensors", after the
            // entity has been updated.
            super.onObjectEnd(name, handler);
        }

        @Override
        public void onValue(String key, ValueReader reader) throws IOException {

            // Keys not listed here are dropped without calling the base onValue, so unknown scalar
            // fields at this level never reach EntityParser.
            switch (key) {
                case "SensorCategory":
                    entity.setSensorCategory(reader.readInteger());
                    break;
                case "CategoryName":
                    entity.setCategoryName(reader.readString());
                    break;
                case "CategoryIndex":
                    entity.setCategoryIndex(reader.readInteger());
                    break;
            }
        }
    }


    /**
     * Collects sensors from the "Sensors" object, where each member name is a sensor key and each
     * member value is one sensor.
     */
    private static class SensorEntriesHandler
            extends JsonHandler
            {

        /**
         * A linked list, so appends stay cheap and order follows the JSON; the parent reads it
         * once, when the "Sensors" object ends.
         */
        List<iSensorEntry>  entries = new LinkedList<iSensorEntry>();

        /*
         *      JsonHandler interface
         ***********************************************************************************/

        @Override
        public JsonHandler onStartObject(String name) {
            // Every member object becomes a sensor, whatever its name, and that name is stored as
            // the sensor's key.
            return (new SensorEntryHandler(name));
        }

        @Override
        public void onObjectEnd(String name, JsonHandler handler) {

            iSensorEntry    entry;


            // This cast cannot fail, because onStartObject returns a SensorEntryHandler for every
            // member.
            entry = ((SensorEntryHandler) handler).entity;

            entries.add(entry);
            super.onObjectEnd(name, handler);
        }
    }



    public static class SensorEntryHandler
            extends EntityParser<iSensorEntry>
            {

        /**
         * Null until a "Logs" array starts, so a sensor without one never has setLogs called.
         */
        List<iSensorLogEntry>   logs;


    /**
     *      JsonHandler interface
     *******************************************************************************************/

        public SensorEntryHandler(String key) {

            super(iSensorEntry.class);

            // addEntity has to run before setKey, since the entity does not exist until then.
            addEntity();
            entity.setKey(key);
        }

        @Override
        public JsonHandler onStartArray(String key) {

            JsonHandler handler;


            switch (key) {
                case "Logs":
                    // A fresh list for each "Logs" array, so a repeated key replaces earlier log
                    // entries instead of merging with them.
                    this.logs = new LinkedList<iSensorLogEntry>();

                    handler = new JsonHandler() {

                        @Override
                        public JsonHandler onStartObject(String key) {
                            // Each element of the array gets its own handler and its own entity.
                            return (new SensorLogEntryHandler());
                        }

                        @Override
                        public void onObjectEnd(String name, JsonHandler child) {

                            SensorLogEntryHandler   parser;


                            parser = (SensorLogEntryHandler) child;
                            // Copies whatever the element handler holds in its list into this
                            // sensor's logs.
                            logs.addAll(parser.list);
                        }
                    };
                    break;

                default:
                    // Arrays other than "Logs" go to the base parser.
                    handler = super.onStartArray(key);
                    break;
            }

            return (handler);
        }

        @Override
        public void onArrayEnd(String name, JsonHandler handler) {

            switch (name) {
                case "Logs":
                    // An empty "Logs" array stores a zero-length array, not null.
                    entity.setLogs(logs.toArray( new iSensorLogEntry[logs.size()] ));
                    break;
            }

            super.onArrayEnd(name, handler);
        }

        @Override
        public void onValue(String key, ValueReader reader) throws IOException {

            switch (key) {
                case "Name":
                    entity.setName(reader.readString());
                    break;
                case "ActiveLabel":
                    entity.setActiveLabel(reader.readString());
                    break;
                case "InactiveLabel":
                    entity.setInactiveLabel(reader.readString());
                    break;
                case "Number":
                    entity.setNumber(reader.readInteger());
                    break;
                case "IsDigitalInput":
                    entity.setDigitalInput(reader.readBoolean());
                    break;

                // Unlike SensorLogHandler and SensorLogEntryHandler, this handler forwards unknown
                // keys to the base parser.
                default:
                    super.onValue(key, reader);
                    break;
            }
        }
    }


    /**
     * Parses one element of a sensor's "Logs" array into an iSensorLogEntry.
     */
    public static class SensorLogEntryHandler
            extends EntityParser<iSensorLogEntry>
            {

        public SensorLogEntryHandler() {

            super(iSensorLogEntry.class);
            // The entity is created up front so onValue always has a target.
            addEntity();
        }

        @Override
        public void onValue(String key, ValueReader reader) throws IOException {

            // Keys other than these three are ignored.
            switch (key) {
                case "Value":
                    entity.setValue(reader.readInteger());
                    break;
                case "TimeLog":
                    // The timestamp is parsed with an explicit ISO-style pattern that ends in a
                    // numeric zone offset, not with iEntity.DATE_FORMAT.
                    entity.setTimeLog( reader.readDateWithPattern("yyyy-MM-dd'T'HH:mm:ssZZZZZ") );
                    break;
                case "IsConnected":
                    entity.setConnected(reader.readBoolean());
                    break;
            }
        }
    }
}
