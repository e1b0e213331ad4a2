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
import parser.StreamParser.Node;
import parser.StreamParser.Reader;

/**
 * Response for an advanced lighting schedule, holding offsets and schedules parsed from two
 * arrays.
 */
public class AdvancedLightingScheduleResponse extends EntouchResponseBase<iLightingSchedule.iAdvancedLightingSchedule> {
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
        return new AdvancedLightingScheduleResponse.AdvancedLightingScheduleParser();
    }

    public AdvancedLightingScheduleResponse() { super(); }

    protected AdvancedLightingScheduleResponse(Parcel parcel) {
        super(parcel);
    }

    private static class AdvancedLightingScheduleParser extends AdvancedLightingScheduleResponse.EntityParser<iLightingSchedule.iAdvancedLightingSchedule> {
        /**
         * Its contents are refilled for each "offsets" array, and the same list instance is handed
         * to the entity.
         */
        List<iOffset> offsets = new LinkedList<iLightingSchedule.iAdvancedLightingSchedule.iOffset>();
        public AdvancedLightingScheduleParser() {
            super(iLightingSchedule.iAdvancedLightingSchedule.class);
        }

        @Override
        public void endChild(String field, Node node) {
            // On the end of "offsets", the base endChild is not called, while every other field
            // goes to it.
            if (("offsets").compareTo(field) == 0)
                entity.setOffsets(offsets);
            else
                super.endChild(field, node);
        }

        @Override
        public Node openArray(String name) {
            if (("offsets").compareTo(name) == 0) {
                // Clearing keeps offsets from an earlier array from leaking in, and the entity
                // still holds this same list.
                offsets.clear();
                return new Node() {
                    @Override
                    public Node openObject(String name) {
                        // Each offset is added to the list when its object opens, before its
                        // fields are read, so the entity filled later is the one already held in
                        // the list.
                        AdvancedLightingScheduleResponse.EntityParser<iLightingSchedule.iAdvancedLightingSchedule.iOffset> lightingOffsetParser = new AdvancedLightingScheduleResponse.LightingOffsetParser();
                        lightingOffsetParser.addEntity();
                        offsets.add(lightingOffsetParser.entity);
                        return lightingOffsetParser;
                    }
                };
            } else if (("schedules").compareTo(name) == 0) {
                // Unlike offsets, schedules use a fresh list for each array, set on the entity
                // when the array node ends.
                return new Node() {
                    List<iLightingSchedule.iAdvancedLightingSchedule.iSchedule> schedules = new LinkedList<>();

                    @Override
                    public void end() {
                        entity.setSchedules(schedules);
                        super.end();
                    }

                    @Override
                    public Node openObject(String name) {
                        // An inline parser reads one schedule element, and the event code is
                        // mapped through ShadeAction.fromCode.
                        AdvancedLightingScheduleResponse.EntityParser<iLightingSchedule.iAdvancedLightingSchedule.iSchedule> parser = new AdvancedLightingScheduleResponse.EntityParser<iSchedule>(iLightingSchedule.iAdvancedLightingSchedule.iSchedule.class) {
                            @Override
                            public void readValue(String name, Reader reader) throws IOException {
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
                                        super.readValue(name, reader);
                                        break;
                                }
                            }
                        };
                        parser.addEntity();
                        schedules.add(parser.entity);

                        return parser;
                    }
                };
            }

            return super.openArray(name);
        }
    }

    /**
     * Parses one entry of "offsets"; OffsetDaily may arrive as an array of integers.
     */
    private static class LightingOffsetParser extends AdvancedLightingScheduleResponse.EntityParser<iLightingSchedule.iAdvancedLightingSchedule.iOffset> {
        public LightingOffsetParser() {
            super(iLightingSchedule.iAdvancedLightingSchedule.iOffset.class);
        }

        public void endChild(String field, Node node) {
            if (("OffsetDaily").compareTo(field) == 0) {
                // The cast relies on openArray returning an IntegerListCollector for
                // "OffsetDaily".
                AdvancedLightingScheduleResponse.IntegerListCollector c = (AdvancedLightingScheduleResponse.IntegerListCollector)node;
                entity.setOffsetDaily(c.values.toArray(new Integer[c.values.size()]));
            } else
                super.endChild(field, node);
        }

        public void readValue(String name, Reader reader) throws IOException {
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
                    // A missing or null boolean is stored as false.
                    entity.setRelayIsOn(b != null && b.booleanValue());
                    break;

                case "IsPending":
                // These names are read as nothing and ignored; the array form of OffsetDaily is
                // handled through openArray and endChild.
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
                    super.readValue(name, reader);
                    break;
            }
        }

        @Override
        public Node openArray(String name) {
            if (("OffsetDaily").compareTo(name) == 0) {
                return new AdvancedLightingScheduleResponse.IntegerListCollector();
            } else
                return super.openArray(name);
        }
    }

    // Collects every value of an array as an integer.
    private static class IntegerListCollector extends Node {
        public List<Integer> values = new LinkedList<>();

        @Override
        public void readValue(String name, Reader reader) throws IOException {
            values.add(reader.readInteger());
        }
    }
}
