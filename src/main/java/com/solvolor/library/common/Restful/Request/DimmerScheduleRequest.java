/*
 * Builds requests to read or replace a dimmer's weekly schedule under "rest" and
 * "dimmer-schedule", addressed by a single device id path segment. Update collects slots through
 * setSchedule into the inherited values as flat keys. writeBody then turns those keys into a JSON
 * array written after a literal "schedules=" prefix. Only days 0 to 6 and periods 0 to 3 are
 * written, in day-then-period order.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import app.util.CursorUtils;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonFactory;

public abstract class DimmerScheduleRequest extends EntouchRequestBase {

    protected DimmerScheduleRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod requestMethod, String pathSegment) {
        super("rest", "dimmer-schedule", requestMethod, pathSegment);
    }

    private DimmerScheduleRequest(Parcel in) {
        super(in);
    }

    public static class Retrieve extends DimmerScheduleRequest {
        public Retrieve(String deviceId) {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, deviceId);
        }

        // region Parcelable

        public static final Parcelable.Creator<Retrieve> CREATOR = new Parcelable.Creator<Retrieve>() {
            @Override
            public Retrieve createFromParcel(Parcel in) {
                return new Retrieve(in);
            }

            @Override
            public Retrieve[] newArray(int size) {
                return new Retrieve[size];
            }
        };

        private Retrieve(Parcel in) {
            super(in);
        }

        // endregion
    }

    public static class Update extends DimmerScheduleRequest {
        public Update(String deviceId) {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update, deviceId);
        }

        /**
         * Each slot is keyed "day-period"; for example, day 2 period 1 is "2-1". That key holds a
         * true marker, and the hour, minute and light level sit under "2-1-hour", "2-1-minute" and
         * "2-1-lightLevel". Calling again for the same slot overwrites it. A null hour or minute
         * makes the slot count as skipped when the body is written.
         */
        public void setSchedule(byte dayOfWeek, byte period, Short hour, Short minute, int lightLevel) {
            String key = String.format(Locale.US, "%d-%d", dayOfWeek, period);
            values.put(key, true);
            values.put(key + "-hour", hour);
            values.put(key + "-minute", minute);
            values.put(key + "-lightLevel", lightLevel);
        }

        @Override
        public void writeBody(OutputStream outputStream) throws IOException {

            // The prefix is written raw ahead of the JSON, so the body reads schedules=[...].
            outputStream.write("schedules=".getBytes());
            JsonGenerator jsonWriter = null;
            try {
                JsonFactory jsonWriterFactory = new JsonFactory();
                jsonWriter = jsonWriterFactory.createGenerator(outputStream);
                jsonWriter.writeStartArray();
                // Slots outside the 7 days by 4 periods grid stay in values but are never written.
                for(int day = 0; day < 7; day++) {
                    for(int period = 0; period < 4; period++) {
                        String key = String.format(Locale.US, "%d-%d", day, period);
                        // Only the marker's presence matters, and every slot set through
                        // setSchedule has one.
                        Boolean containsKey = values.getAsBoolean(key);
                        if(containsKey != null) {
                            jsonWriter.writeStartObject();
                            jsonWriter.writeNumberField("DayOfWeek", day);
                            jsonWriter.writeNumberField("Period", period);
                            // This value is always present for a marked slot, because setSchedule
                            // stores the int light level alongside the marker.
                            jsonWriter.writeNumberField("LightLevel", values.getAsInteger(key + "-lightLevel"));
                            Short hour = values.getAsShort(key + "-hour");
                            Short minute = values.getAsShort(key + "-minute");
                            // A start time needs both parts. For example, setSchedule(2, 1,
                            // (short)6, (short)30, 80) writes DayOfWeek 2, Period 1, LightLevel
                            // 80, IsSkipped false, StartHour 6 and StartMinute 30. If the minute
                            // is null, the start fields are written as null and IsSkipped is true.
                            if(hour != null && minute != null) {
                                jsonWriter.writeBooleanField("IsSkipped", false);
                                jsonWriter.writeNumberField("StartHour", hour);
                                jsonWriter.writeNumberField("StartMinute", minute);
                            } else {
                                jsonWriter.writeNullField("StartHour");
                                jsonWriter.writeNullField("StartMinute");
                                jsonWriter.writeBooleanField("IsSkipped", true);
                            }
                            jsonWriter.writeEndObject();
                        }
                    }
                }

                jsonWriter.writeEndArray();
                // Jackson buffers its output, so the flush is needed for the JSON to reach the
                // stream.
                jsonWriter.flush();

            } catch (IOException e) {
                e.printStackTrace();
                // The error is printed and then rethrown, so the caller still sees the failure.
                throw e;
            } finally {
                CursorUtils.closeQuietly(jsonWriter);
            }
        }

        // region Parcelable

        public static final Parcelable.Creator<Update> CREATOR = new Parcelable.Creator<Update>() {
            @Override
            public Update createFromParcel(Parcel in) {
                return new Update(in);
            }

            @Override
            public Update[] newArray(int size) {
                return new Update[size];
            }
        };

        private Update(Parcel in) {
            super(in);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }

        // endregion
    }

}
