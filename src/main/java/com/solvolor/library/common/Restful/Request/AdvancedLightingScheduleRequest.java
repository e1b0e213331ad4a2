/*
 * Builds Retrieve and Update requests for the advanced lighting schedule resource. Update keeps
 * its data as flat entries in the inherited values map, keyed by relay and period such as "2-1",
 * "2-1-event" and "2-1-offset", plus an "N-ignore" flag per relay. writeBody walks relays 0 to 3
 * and periods 0 to 3 and rebuilds those flat keys into a nested JSON array grouped by relay. The
 * setters can therefore be called in any order before the body is written.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import model.ShadeAction;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import app.util.CursorUtils;

public abstract class AdvancedLightingScheduleRequest extends EntouchRequestBase {
    protected AdvancedLightingScheduleRequest(Parcel in) {
        super(in);
    }

    /**
     * Private, so only the nested Retrieve and Update classes construct with a method; the Parcel
     * constructor is protected for their parcel creators.
     */
    private AdvancedLightingScheduleRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod method, String recordId) {
        super("rest", "advanced-lighting-schedule", method, recordId);
    }

    public static class Retrieve extends AdvancedLightingScheduleRequest {
        public static Parcelable.Creator<Retrieve> CREATOR = new Parcelable.Creator<Retrieve>() {

            @Override
            public Retrieve createFromParcel(Parcel source) {
                return new Retrieve(source);
            }

            @Override
            public Retrieve[] newArray(int size) {
                return new Retrieve[size];
            }
        };

        public Retrieve(String recordId) {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, recordId);
        }

        protected Retrieve(Parcel in) {
            super(in);
        }

        /**
         * Returns the first entry of the inherited path segments.
         */
        public String getPath() {
            return pathSegments[0];
        }
    }

    public static class Update extends AdvancedLightingScheduleRequest {
        public static Parcelable.Creator<Update> CREATOR = new Parcelable.Creator<Update>() {
            @Override
            public Update createFromParcel(Parcel source) {
                return new Update(source);
            }

            @Override
            public Update[] newArray(int size) {
                return new Update[size];
            }
        };

        protected Update(Parcel in) {
            super(in);
        }

        public Update(String recordId) {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update, recordId);
        }

        public String getPath() {
            return pathSegments[0];
        }

        /**
         * Records one relay and period entry. The bare prefix key is set to TRUE as the marker
         * that writeBody looks for, and Locale.US keeps the digits ASCII so these keys match the
         * ones writeBody formats. One offset goes under "-offset", and any other count is read as
         * seven daily values. Fewer than seven, including none, throws
         * ArrayIndexOutOfBoundsException, and values past the seventh are ignored. A null event is
         * stored as null.
         */
        private void putRelayEntry(byte relay, byte period, ShadeAction event, Boolean status, int... offsets) {
            String prefix = String.format(Locale.US, "%d-%d", relay, period);
            values.put(prefix, Boolean.TRUE);
            values.put(prefix + "-event", event != null ? event.code : null);
            values.put(prefix + "-status", status);
            if (offsets.length == 1) {
                values.put(prefix + "-offset", offsets[0]);
            } else {
                values.put(prefix + "-dailyOffset1", offsets[0]);
                values.put(prefix + "-dailyOffset2", offsets[1]);
                values.put(prefix + "-dailyOffset3", offsets[2]);
                values.put(prefix + "-dailyOffset4", offsets[3]);
                values.put(prefix + "-dailyOffset5", offsets[4]);
                values.put(prefix + "-dailyOffset6", offsets[5]);
                values.put(prefix + "-dailyOffset7", offsets[6]);
            }
        }

        /**
         * The ignore flag is written only when the same relay also has at least one period entry;
         * on its own it puts nothing in the body.
         */
        public void setRelay0Ignored(boolean value) {
            values.put("0-ignore", value);
        }

        public void setRelay1Ignored(boolean value) {
            values.put("1-ignore", value);
        }

        public void setRelay2Ignored(boolean value) {
            values.put("2-ignore", value);
        }

        public void setRelay3Ignored(boolean value) {
            values.put("3-ignore", value);
        }

        /**
         * The period is a byte, but writeBody reads only periods 0 to 3, so an entry stored for
         * any other period never reaches the body.
         */
        public void setRelay0Offset(byte period, ShadeAction event, Boolean status, int offset) {
            putRelayEntry((byte) 0, period, event, status, offset);
        }

        /**
         * Pass at least seven values, one per day; putRelayEntry describes what happens with
         * fewer.
         */
        public void setRelay0DailyOffsets(byte period, ShadeAction event, Boolean status, int[] offsets) {
            putRelayEntry((byte) 0, period, event, status, offsets);
        }

        public void setRelay1Offset(byte period, ShadeAction event, Boolean status, int offset) {
            putRelayEntry((byte) 1, period, event, status, offset);
        }

        public void setRelay1DailyOffsets(byte period, ShadeAction event, Boolean status, int[] offsets) {
            putRelayEntry((byte) 1, period, event, status, offsets);
        }

        public void setRelay2Offset(byte period, ShadeAction event, Boolean status, int offset) {
            putRelayEntry((byte) 2, period, event, status, offset);
        }

        public void setRelay2DailyOffsets(byte period, ShadeAction event, Boolean status, int[] offsets) {
            putRelayEntry((byte) 2, period, event, status, offsets);
        }

        @Override
        public String getDataType() {
            return "application/json";
        }

        public void setRelay3Offset(byte period, ShadeAction event, Boolean status, int offset) {
            putRelayEntry((byte) 3, period, event, status, offset);
        }

        public void setRelay3DailyOffsets(byte period, ShadeAction event, Boolean status, int[] offsets) {
            putRelayEntry((byte) 3, period, event, status, offsets);
        }

        /**
         * Produces bodies such as
         * {"advanced":[{"relayNumber":2,"ignore":false,"offsets":[{"period":1,"event":null,"status":true,"offset":15}]}]}
         * after setRelay2Offset((byte) 1, null, true, 15). A relay object is opened on its first
         * marked period, so relays with no entries are left out, and with nothing set the body is
         * {"advanced":[]}.
         */
        @Override
        public void writeBody(OutputStream stream) throws IOException {
            JsonGenerator writer = null;
            try {
                JsonFactory factory = new JsonFactory();
                writer = factory.createGenerator(stream);
                writer.writeStartObject(); // {
                writer.writeArrayFieldStart("advanced");
                for (int i = 0; i < 4; i++) {
                    boolean addedRelay = false;
                    for (int j = 0; j < 4; j++) {
                        String prefix = String.format(Locale.US, "%d-%d", i, j);
                        // Only a TRUE marker from putRelayEntry counts; periods without one are
                        // skipped.
                        Boolean othing = values.getAsBoolean(prefix);
                        if (othing != null && othing) {
                            if (!addedRelay) {
                                addedRelay = true;
                                writer.writeStartObject();
                                writer.writeNumberField("relayNumber", i);
                                othing = values.getAsBoolean(String.format(Locale.US, "%d-ignore", i));
                                // A missing ignore flag is written as false.
                                writer.writeBooleanField("ignore", othing != null ? othing : false);
                                writer.writeArrayFieldStart("offsets");
                            }

                            writer.writeStartObject();
                            writer.writeNumberField("period", j);
                            Byte event = values.getAsByte(prefix + "-event");
                            if (event == null) {
                                writer.writeNullField("event");
                            } else {
                                writer.writeNumberField("event", event);
                            }
                            Boolean status = values.getAsBoolean(prefix + "-status");
                            if (status == null) {
                                writer.writeNullField("status");
                            } else {
                                writer.writeBooleanField("status", status);
                            }
                            // A stored single offset takes precedence; otherwise the seven daily
                            // values are written as an array, with missing ones passed to writer.writeObject
                            // as null.
                            Integer singleOffset = values.getAsInteger(prefix + "-offset");
                            if (singleOffset != null) {
                                writer.writeNumberField("offset", singleOffset);
                            } else {
                                writer.writeArrayFieldStart("offset");
                                for (int k = 1; k <= 7; k++) {
                                    writer.writeObject(values.getAsInteger(String.format(Locale.US, "%s-dailyOffset%d", prefix, k)));
                                }
                                writer.writeEndArray();
                            }
                            writer.writeEndObject();
                        }
                    }

                    // Closes the offsets array and the relay object only if they were opened,
                    // which keeps the JSON balanced.
                    if (addedRelay) {
                        writer.writeEndArray();
                        writer.writeEndObject();
                    }
                }
                writer.writeEndArray();
                writer.writeEndObject(); // }
                writer.flush();
            } catch (IOException e) {
                // The stack trace is printed before the exception passes to the caller, and the
                // finally block then closes the generator.
                e.printStackTrace();
                throw e;
            } finally {
                CursorUtils.closeQuietly(writer);
            }
        }
    }
}
