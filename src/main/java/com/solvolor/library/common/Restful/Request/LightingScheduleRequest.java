/*
 * Builds lighting-schedule requests for a facility under the "rest" root and the
 * "lighting-schedule" resource. Retrieve sends only the id. Update collects per-slot entries
 * through four relay-specific setters, all of which go through putEntry, which flattens each slot
 * into four keys of the values map. writeBody then walks relays 0..3, days 0..6 and periods 0..3
 * and emits a JSON object whose "schedules" array holds one object per stored slot. getDataType
 * labels that body as JSON.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonFactory;

import app.util.CursorUtils;

public abstract class LightingScheduleRequest extends EntouchRequestBase
{
    /**
     * Private, so subclasses outside this class can reach the base only through the protected
     * Parcel constructor.
     */
    private LightingScheduleRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod method, String facilityId)
    {
        super("rest", "lighting-schedule", method, facilityId);
    }

    protected LightingScheduleRequest(Parcel parcel)
    {
        super(parcel);
    }

    //region Retrieve request

    public static class Retrieve extends LightingScheduleRequest
    {
        //region Infrastructure

        public static Parcelable.Creator<Retrieve> CREATOR = new Parcelable.Creator<Retrieve>()
        {
            @Override
            public Retrieve createFromParcel(Parcel parcel) { return new Retrieve(parcel); }

            @Override
            public Retrieve[] newArray(int size) { return new Retrieve[size]; }
        };

        protected Retrieve(Parcel parcel)
        {
            super(parcel);
        }

        //endregion

        public Retrieve(String facilityId)
        {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, facilityId);
        }

        public String getResourceId()
        {
            // Returns the first path segment as a string, unparsed.
            return super.pathSegments[0];
        }
    }

    //endregion

    //region Update request

    public static class Update extends LightingScheduleRequest 
    {

        //region Infrastructure

        public static Parcelable.Creator<Update> CREATOR = new Parcelable.Creator<Update>()
        {
            @Override
            public Update createFromParcel(Parcel parcel) { return new Update(parcel); }

            @Override
            public Update[] newArray(int size) { return new Update[size]; }
        };

        protected Update(Parcel parcel)
        {
            super(parcel);
        }

        //endregion

        public Update(String facilityId)
        {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update, facilityId);
        }

        /**
         * Declares the body as JSON, which matches writeBody: it writes a bare JSON object with no
         * form prefix.
         */
        @Override
        public String getDataType() { return "application/json"; }

        private void putEntry(byte relayPosition,
                              byte dayOfWeek,
                              byte period,
                              Short hour,
                              Short minute,
                              boolean isOn)
        {
            // Locale.US keeps the digits ASCII, so these keys match the ones writeBody formats;
            // relay 1, day 2, period 3 gives "1-2-3".
            String key = String.format(Locale.US,
                    "%d-%d-%d",
                    relayPosition,
                    dayOfWeek,
                    period);
            // The true value is only a presence marker; writeBody checks it for null and never
            // reads the value.
            values.put(key, true);
            // Hour and minute may be null and are stored as null. Calling again for the same slot
            // overwrites all four keys.
            values.put(key + "-hour", hour);
            values.put(key + "-minute", minute);
            // isOn is always stored, so any slot that has a marker also has a non-null isOn for
            // writeBody to unbox.
            values.put(key + "-isOn", isOn);
        }

        public void setRelay0Schedule(byte dayOfWeek,
                                      byte period,
                                      Short hour,
                                      Short minute,
                                      boolean isOn)
        {
            // The four setRelayNSchedule methods are identical apart from this fixed relay
            // position, 0 to 3.
            final byte relayPosition = 0;
            putEntry(relayPosition,
                     dayOfWeek,
                     period,
                     hour,
                     minute,
                     isOn);
        }

        public void setRelay1Schedule(byte dayOfWeek,
                                      byte period,
                                      Short hour,
                                      Short minute,
                                      boolean isOn)
        {
            final byte relayPosition = 1;
            putEntry(relayPosition,
                    dayOfWeek,
                    period,
                    hour,
                    minute,
                    isOn);
        }

        public void setRelay2Schedule(byte dayOfWeek,
                                      byte period,
                                      Short hour,
                                      Short minute,
                                      boolean isOn)
        {
            final byte relayPosition = 2;
            putEntry(relayPosition,
                    dayOfWeek,
                    period,
                    hour,
                    minute,
                    isOn);
        }

        public void setRelay3Schedule(byte dayOfWeek,
                                      byte period,
                                      Short hour,
                                      Short minute,
                                      boolean isOn)
        {
            final byte relayPosition = 3;
            putEntry(relayPosition,
                    dayOfWeek,
                    period,
                    hour,
                    minute,
                    isOn);
        }
        
        @Override
        public void writeBody(OutputStream outputStream) throws IOException
        {
            JsonGenerator jsonWriter = null;

            try
            {
                // No prefix is written before the generator, so the body is a JSON object from the
                // first byte.
                jsonWriter = new JsonFactory().createGenerator(outputStream );
                jsonWriter.writeStartObject();
                jsonWriter.writeArrayFieldStart("schedules");

                // The bounds cover 4 relays × 7 days × 4 periods = 112 slots; entries stored
                // outside them are never written. Output is ordered by relay, then day, then
                // period.
                for (int relayPosition = 0; relayPosition < 4; ++relayPosition)
                {
                    for (int dayOfWeek = 0; dayOfWeek < 7; ++dayOfWeek)
                    {
                        for (int period = 0; period < 4; ++period)
                        {
                            String key = String.format(Locale.US, "%d-%d-%d", relayPosition, dayOfWeek, period);
                            Boolean isTaskSet = this.values.getAsBoolean(key);
                            // Slots without a marker are skipped, so only slots that were set
                            // appear in the array.
                            if (isTaskSet != null)
                            {
                                jsonWriter.writeStartObject();

                                jsonWriter.writeNumberField("RelayPosition", relayPosition);
                                jsonWriter.writeNumberField("DayOfWeek", dayOfWeek);
                                jsonWriter.writeNumberField("Period", period);
                                // writeBooleanField takes a primitive, so the Boolean is unboxed
                                // here; putEntry guarantees it is present whenever the marker is.
                                jsonWriter.writeBooleanField("IsOn", this.values.getAsBoolean(key + "-isOn"));
                                Short hour = this.values.getAsShort(key + "-hour");
                                jsonWriter.writeFieldName("Hour");
                                // A missing hour is written as an explicit JSON null rather than
                                // leaving the field out, so every object carries both Hour and
                                // Minute.
                                if (hour != null)
                                {
                                    jsonWriter.writeNumber(hour);
                                }
                                else
                                {
                                    jsonWriter.writeNull();
                                }
                                Short minute = this.values.getAsShort(key + "-minute");
                                jsonWriter.writeFieldName("Minute");
                                if (minute != null)
                                {
                                    jsonWriter.writeNumber(minute);
                                }
                                else
                                {
                                    jsonWriter.writeNull();
                                }
                                jsonWriter.writeEndObject();
                            }
                        }
                    }
                }
                // The array and the wrapping object are closed even when no slot was set, which
                // gives {"schedules":[]}.
                jsonWriter.writeEndArray();
                jsonWriter.writeEndObject();
                // Flushed before the finally block closes the generator.
                jsonWriter.flush();
            }
            catch (IOException exception)
            {
                // IO errors are logged and rethrown, so the caller does not send a truncated body.
                exception.printStackTrace();
                throw exception;
            }
            finally
            {
                // Runs on both paths; jsonWriter is still null here if createGenerator threw.
                CursorUtils.close(jsonWriter);
            }
        }
    }
    //endregion

}
