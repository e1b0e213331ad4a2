/*
 * Parses a JSON advanced HVAC schedule into an iAdvancedHvacSchedule entity through a tree of
 * nested handlers, and can be restored from an Android Parcel. newParser supplies the top-level
 * AdvancedHvacScheduleParser, which hands the "advanced" object to an AdvancedScheduleParser and
 * each object of the "schedules" array to its own HvacScheduleWithOffsetParser. Results move
 * upward at end events: a finished child's entity is read back by casting the handler that the
 * matching start method returned, so each start and end method must agree on the handler type for
 * a name. The "schedules" list is shared between the array handler and the top parser, and it is
 * rebuilt at each array start.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iAdvancedHvacSchedule;
import com.solvolor.library.common.Model.Entity.iAdvancedHvacSchedule.iAdvancedSchedule;
import com.solvolor.library.common.Model.Entity.iAdvancedHvacSchedule.iHvacScheduleWithOffset;
import com.solvolor.library.common.Model.Entity.iHvacSchedule;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import model.Occupancy;
import app.io.JsonParser.JsonHandler;
import app.io.JsonParser.ValueReader;

public class AdvancedHvacScheduleResponse extends EntouchResponseBase<iAdvancedHvacSchedule> {
    /**
     * Android calls createFromParcel to rebuild a response from a Parcel; it goes through the
     * protected Parcel constructor, which leaves restoring to the base class.
     */
    public static final Parcelable.Creator<AdvancedHvacScheduleResponse> CREATOR = new Parcelable.Creator<AdvancedHvacScheduleResponse>() {

        @Override
        public AdvancedHvacScheduleResponse createFromParcel(Parcel in) {
            return new AdvancedHvacScheduleResponse(in);
        }

        @Override
        public AdvancedHvacScheduleResponse[] newArray(int size) {
            return new AdvancedHvacScheduleResponse[size];
        }
    };

    @Override
    protected AdvancedHvacScheduleResponse.EntityParser<iAdvancedHvacSchedule> newParser() {
        return new AdvancedHvacScheduleResponse.AdvancedHvacScheduleParser();
    }

    public AdvancedHvacScheduleResponse() { super(); }

    protected AdvancedHvacScheduleResponse(Parcel parcel) {
        super(parcel);
    }

    private static class AdvancedHvacScheduleParser extends AdvancedHvacScheduleResponse.EntityParser<iAdvancedHvacSchedule> {
        /**
         * Holds the entities of the elements of the current "schedules" array; it is cleared at
         * each array start and copied into an array at the array's end.
         */
        LinkedList<iHvacSchedule> schedules = new LinkedList<>();

        public AdvancedHvacScheduleParser() {
            super(iAdvancedHvacSchedule.class);
        }

        @Override
        public void onArrayEnd(String field, JsonHandler node) {
            switch (field){
                case "schedules":
                    // toArray copies the list into a new array sized to it, so a later clear for
                    // another "schedules" array does not change what the entity holds. Every
                    // element came from a HvacScheduleWithOffsetParser, so storing it into the
                    // iHvacScheduleWithOffset array succeeds; three element objects give an array
                    // of length 3.
                    entity.setSchedules(schedules.toArray(new iAdvancedHvacSchedule.iHvacScheduleWithOffset[schedules.size()]));
                    break;
            }

            // The base handler still sees every array end, after the schedules have been stored.
            super.onArrayEnd(field, node);
        }

        @Override
        public void onObjectEnd(String name, JsonHandler value) {
            switch (name){
                case "advanced":
                    // The cast holds only because onStartObject returns an AdvancedScheduleParser for
                    // this same name.
                    AdvancedHvacScheduleResponse.AdvancedScheduleParser advanced =(AdvancedHvacScheduleResponse.AdvancedScheduleParser)value;
                    entity.setAdvanced((iAdvancedSchedule)advanced.entity);
                    break;
            }

            // The base handler still sees every object end, after the advanced schedule has been
            // stored.
            super.onObjectEnd(name, value);
        }

        @Override
        public JsonHandler onStartArray(String name) {
            switch (name){
                case "schedules":
                    // Clearing here drops the elements of any earlier "schedules" array, so only
                    // the current array's elements reach setSchedules.
                    schedules.clear();
                    // Each element object gets its own parser, and onObjectEnd collects its entity
                    // once the element is complete.
                    return new JsonHandler() {
                        @Override
                        public void onObjectEnd(String name, JsonHandler value) {
                            // The cast relies on onStartObject below always returning a
                            // HvacScheduleWithOffsetParser.
                            AdvancedHvacScheduleResponse.HvacScheduleWithOffsetParser parser = (AdvancedHvacScheduleResponse.HvacScheduleWithOffsetParser)value;
                            // Elements are appended in the order their objects close, which is
                            // their order in the array.
                            schedules.add(parser.entity);
                            super.onObjectEnd(name, value);
                        }

                        @Override
                        public JsonHandler onStartObject(String name) {
                            AdvancedHvacScheduleResponse.EntityParser<iHvacScheduleWithOffset> parser = new AdvancedHvacScheduleResponse.HvacScheduleWithOffsetParser();
                            // The entity must exist before fields are read into it, because
                            // onValue writes straight to it.
                            parser.addEntity();
                            return parser;

                        }
                    };
            }

            return super.onStartArray(name);
        }

        @Override
        public JsonHandler onStartObject(String name) {
            switch (name){
                case "advanced":
                    // A new AdvancedScheduleParser creates its own entity in its constructor, so
                    // onValue can write to it right away.
                    return new AdvancedScheduleParser();

            }

            return super.onStartObject(name);
        }
    }

    /**
     * Reads the "advanced" object: four set-point bytes plus the open and close offsets, each of
     * which may arrive as a single short or as an array of shorts.
     */
    private static class AdvancedScheduleParser extends AdvancedHvacScheduleResponse.EntityParser<iAdvancedSchedule> {

        public AdvancedScheduleParser() {
            super(iAdvancedSchedule.class);
            // Because the entity is created here, unlike HvacScheduleWithOffsetParser, the caller
            // needs no addEntity call.
            addEntity();
        }

        @Override
        public void onArrayEnd(String field, JsonHandler node) {
            switch (field){
                case "OpenOffset":
                case "CloseOffset":
                    // The cast holds only because onStartArray returns a ShortListCollector for both
                    // of these names.
                    AdvancedHvacScheduleResponse.ShortListCollector collector = (AdvancedHvacScheduleResponse.ShortListCollector)node;
                    Short[] array = collector.toShortArray();
                    // Any field that reaches this point and is not "CloseOffset" is "OpenOffset",
                    // since only those two cases enter this branch.
                    if (field.compareTo("CloseOffset") == 0)
                        entity.setCloseOffsets(array);
                    else
                        entity.setOpenOffsets(array);

                    break;
            }
        }

        @Override
        public void onValue(String name, ValueReader reader) throws IOException {
            switch (name){
                // These scalar cases handle the non-array form of the same names that onArrayEnd
                // handles as arrays.
                case "OpenOffset":
                    entity.setOpenOffset(reader.readShort());
                    break;

                case "VacHeat":
                    entity.setVacHeat(reader.readByte());
                    break;

                case "CloseOffset":
                    entity.setCloseOffset(reader.readShort());
                    break;

                case "OccCool":
                    entity.setOccCool(reader.readByte());
                    break;

                case "OccHeat":
                    entity.setOccHeat(reader.readByte());
                    break;

                case "VacCool":
                    entity.setVacCool(reader.readByte());
                    break;

                default:
                    super.onValue(name, reader);
                    break;
            }
        }

        @Override
        public JsonHandler onStartArray(String name) {
            switch (name){
                case ("OpenOffset"):
                case ("CloseOffset"):
                    return new AdvancedHvacScheduleResponse.ShortListCollector();
            }

            return null;
        }

    }

    /**
     * Reads one element of the "schedules" array; its entity is made by the array handler's
     * addEntity call, not by this constructor.
     */
    private static class HvacScheduleWithOffsetParser extends AdvancedHvacScheduleResponse.EntityParser<iHvacScheduleWithOffset> {

        public HvacScheduleWithOffsetParser() {
            super(iHvacScheduleWithOffset.class);
        }

        public void onValue(String name, ValueReader reader) throws IOException {
            switch (name){
                case "cool":
                    entity.setCoolSetPoint(reader.readByte());
                    break;
                case "day":
                    entity.setDayOfWeek(reader.readByte());
                    break;
                case "minute":
                    entity.setStartMinute(reader.readByte());
                    break;
                case "occ":
                    entity.setOccupancyStatus(Occupancy.fromCode(reader.readByte()));
                    break;
                case "offset":
                    // "offset" is read as a full integer, while every other field here is read as
                    // a byte.
                    entity.setOffset(reader.readInteger());
                    break;
                case "period":
                    entity.setPeriod(reader.readByte());
                    break;
                case "hour":
                    entity.setStartHour(reader.readByte());
                    break;
                case "heat":
                    entity.setHeatSetPoint(reader.readByte());
                    break;
                case "skip":
                    entity.setSkipped(reader.readBoolean());
                    break;

                default:
                    super.onValue(name, reader);
                    break;
            }
        }
    }

    // Collects every value of an array as a short.
    private static class ShortListCollector extends JsonHandler{
        List<Short> values = new LinkedList<>();

        @Override
        public void onValue(String name, ValueReader reader) throws IOException {
            // The name is ignored, and elements are appended in array order.
            values.add(reader.readShort());
        }

        public Short[] toShortArray(){
            return values.toArray(new Short[values.size()]);
        }
    }
}
