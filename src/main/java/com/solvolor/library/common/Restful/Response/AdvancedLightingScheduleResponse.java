/*
 * Parses a JSON advanced lighting schedule into an iAdvancedLightingSchedule entity, and can be
 * restored from an Android Parcel. The top AdvancedLightingScheduleParser sends each object of the
 * "offsets" array to a LightingOffsetParser and each object of the "schedules" array to an inline
 * parser, whose onValue maps the schedule fields. Unlike the HVAC schedule parsing, each element
 * entity is added to its list when its object starts, before any of its fields are read, so the
 * lists hold entities that fill in as parsing goes on. The "offsets" list lives in the top parser
 * and is handed to the entity at the array end; each "schedules" handler owns its own list and
 * hands it over in endValue.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iLightingSchedule;
import com.solvolor.library.common.Model.Entity.iLightingSchedule.iAdvancedLightingSchedule.iOffset;
import com.solvolor.library.common.Model.Entity.iLightingSchedule.iAdvancedLightingSchedule.iSchedule;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import model.ShadeAction;
import app.io.JsonParser.JsonHandler;
import app.io.JsonParser.ValueReader;

public class AdvancedLightingScheduleResponse extends EntouchResponseBase<iLightingSchedule.iAdvancedLightingSchedule> {
    /**
     * Android calls createFromParcel to rebuild a response from a Parcel, through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<AdvancedLightingScheduleResponse> CREATOR = new Parcelable.Creator<AdvancedLightingScheduleResponse>() {
        @Override
        public AdvancedLightingScheduleResponse createFromParcel(Parcel in) {
            return new AdvancedLightingScheduleResponse(in);
        }

        @Override
        public AdvancedLightingScheduleResponse[] newArray(int size) {
            return new AdvancedLightingScheduleResponse[size];
        }
    };

    @Override
    protected AdvancedLightingScheduleResponse.EntityParser<iLightingSchedule.iAdvancedLightingSchedule> newParser() {
        // Each call returns a new parser with an empty offsets list.
        return new AdvancedLightingScheduleResponse.AdvancedLightingScheduleParser();
    }

    public AdvancedLightingScheduleResponse() { super(); }

    protected AdvancedLightingScheduleResponse(Parcel parcel) {
        super(parcel);
    }

    private static class AdvancedLightingScheduleParser extends AdvancedLightingScheduleResponse.EntityParser<iLightingSchedule.iAdvancedLightingSchedule> {
        /**
         * Shared by every "offsets" array handler this parser creates, and cleared at each array
         * start.
         */
        List<iOffset> offsets = new LinkedList<iLightingSchedule.iAdvancedLightingSchedule.iOffset>();
        public AdvancedLightingScheduleParser() {
            super(iLightingSchedule.iAdvancedLightingSchedule.class);
        }

        @Override
        public void onArrayEnd(String field, JsonHandler node) {
            // On the end of "offsets", the base onArrayEnd is not called, while every other field
            // goes to it.
            if (("offsets").compareTo(field) == 0)
                entity.setOffsets(offsets);
            else
                super.onArrayEnd(field, node);
        }

        @Override
        public JsonHandler onStartArray(String name) {
            if (("offsets").compareTo(name) == 0) {
                // Clearing drops the entities of an earlier "offsets" array, so the entity gets
                // only the current array's elements.
                offsets.clear();
                return new JsonHandler() {
                    @Override
                    public JsonHandler onStartObject(String name) {
                        AdvancedLightingScheduleResponse.EntityParser<iLightingSchedule.iAdvancedLightingSchedule.iOffset> lightingOffsetParser = new AdvancedLightingScheduleResponse.LightingOffsetParser();
                        lightingOffsetParser.addEntity();
                        // Adding the entity before its fields are parsed works because the list
                        // holds the same object that the returned parser fills in.
                        offsets.add(lightingOffsetParser.entity);
                        return lightingOffsetParser;
                    }
                };
            } else if (("schedules").compareTo(name) == 0) {
                return new JsonHandler() {
                    // Each "schedules" array gets a fresh list, so a second such array starts
                    // empty without an explicit clear.
                    List<iLightingSchedule.iAdvancedLightingSchedule.iSchedule> schedules = new LinkedList<>();

                    @Override
                    public void endValue() {
                        // endValue on this array handler hands over the list; by then every
                        // element entity has been added in onStartObject.
                        entity.setSchedules(schedules);
                        super.endValue();
                    }

                    @Override
                    public JsonHandler onStartObject(String name) {
                        // An anonymous EntityParser for one schedule element: "status" is read as
                        // a boolean, every other field as an integer, and "event" is mapped
                        // through ShadeAction.fromCode.
                        AdvancedLightingScheduleResponse.EntityParser<iLightingSchedule.iAdvancedLightingSchedule.iSchedule> parser = new AdvancedLightingScheduleResponse.EntityParser<iSchedule>(iLightingSchedule.iAdvancedLightingSchedule.iSchedule.class) {
                            @Override
                            public void onValue(String name, ValueReader reader) throws IOException {
                                switch (name) {
                                    case "status":
                                        entity.setStatus(reader.readBoolean());
                                        break;

                                    case "period":
                                        entity.setPeriod(reader.readInteger());
                                        break;

                                    case "day":
                                        entity.setDay(reader.readInteger());
                                        break;

                                    case "minutes":
                                        entity.setMinutes(reader.readInteger());
                                        break;

                                    case "offset":
                                        entity.setOffset(reader.readInteger());
                                        break;

                                    case "relayNumber":
                                        entity.setRelayNumber(reader.readInteger());
                                        break;

                                    case "event":
                                        entity.setEvent(ShadeAction.fromCode(reader.readInteger()));
                                        break;

                                    default:
                                        super.onValue(name, reader);
                                        break;
                                }
                            }
                        };
                        // The entity has to exist before the parser is returned, because onValue
                        // writes straight into it and the list takes this same object.
                        parser.addEntity();
                        schedules.add(parser.entity);

                        return parser;
                    }
                };
            }

            return super.onStartArray(name);
        }
    }

    /**
     * Reads one element of the "offsets" array, including its OffsetDaily integer array.
     */
    private static class LightingOffsetParser extends AdvancedLightingScheduleResponse.EntityParser<iLightingSchedule.iAdvancedLightingSchedule.iOffset> {
        public LightingOffsetParser() {
            super(iLightingSchedule.iAdvancedLightingSchedule.iOffset.class);
        }

        public void onArrayEnd(String field, JsonHandler node) {
            if (("OffsetDaily").compareTo(field) == 0) {
                // The cast relies on onStartArray returning an IntegerListCollector for
                // "OffsetDaily".
                AdvancedLightingScheduleResponse.IntegerListCollector c = (AdvancedLightingScheduleResponse.IntegerListCollector)node;
                // The collected values are copied into an Integer array in the order they appeared
                // in the JSON array.
                entity.setOffsetDaily(c.values.toArray(new Integer[c.values.size()]));
            } else
                super.onArrayEnd(field, node);
        }

        public void onValue(String name, ValueReader reader) throws IOException {
            Boolean b;
            switch (name) {
                case "Period":
                    entity.setPeriod(reader.readInteger());
                    break;

                case "Offset":
                    entity.setOffset(reader.readInteger());
                    break;

                case "Event":
                    entity.setEvent(ShadeAction.fromCode(reader.readInteger()));
                    break;

                case "RelayPosition":
                    entity.setRelayPosition(reader.readInteger());
                    break;

                case "RelayIsOn":
                    b = reader.readBoolean();
                    // When readBoolean gives null, false is stored: b null gives false, and b true
                    // gives true.
                    entity.setRelayIsOn(b != null && b.booleanValue());
                    break;

                case "IsPending":
                // These names are read as nothing and ignored; the array form of OffsetDaily is
                // handled through onStartArray and onArrayEnd.
                case "OffsetDaily":
                    break;

                case "IgnoreWhenClosed":
                    b = reader.readBoolean();
                    entity.setIgnoreWhenClosed(b != null && b.booleanValue());
                    break;

                case "IsOffsetDaily":
                    b = reader.readBoolean();
                    entity.setIsOffsetDaily(b != null && b.booleanValue());
                    break;

                default:
                    super.onValue(name, reader);
                    break;
            }
        }

        @Override
        public JsonHandler onStartArray(String name) {
            // Only "OffsetDaily" gets a collector; other arrays go to the base handler.
            if (("OffsetDaily").compareTo(name) == 0) {
                // Returns a collector whose values onArrayEnd reads back through a cast.
                return new AdvancedLightingScheduleResponse.IntegerListCollector();
            } else
                return super.onStartArray(name);
        }
    }

    // Collects every value of an array as an integer.
    private static class IntegerListCollector extends JsonHandler {
        public List<Integer> values = new LinkedList<>();

        @Override
        public void onValue(String name, ValueReader reader) throws IOException {
            // The field name is ignored, and each element is appended in array order.
            values.add(reader.readInteger());
        }
    }
}
