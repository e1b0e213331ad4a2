/*
 * Builds requests for a thermostat's HVAC schedule under the "rest" root and the "hvac-schedule"
 * resource. Retrieve carries only the thermostat id. Update also collects schedule entries and an
 * optional temperature unit in the shared values map. Each entry is an eight-byte
 * HvacScheduleEntry stored under a "day-period" key, so setEntry, getEntry and writeBody all meet
 * on the same key. writeBody walks days 0..6 and periods 0..3 and emits the literal "schedules="
 * followed by a JSON array, with one object per stored slot, each tagged with the request's
 * temperature scale.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.OutputStream;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonFactory;

import model.Occupancy;
import model.TemperatureUnit;

import app.util.CursorUtils;

/**
 * Both constructors are private, so only the nested request types can extend this class.
 */
abstract public class HvacScheduleRequest extends EntouchRequestBase
{

	private HvacScheduleRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod method, String thermostatId)
	{
		super("rest", "hvac-schedule", method, thermostatId);
	}

	private HvacScheduleRequest(Parcel parcel)
	{
		super(parcel);
	}

    @Override
    public int getVersion()
    {
        // Every HVAC schedule request, Retrieve or Update, reports version 2 through this
        // override.
        return 2;
    }

	protected String getResourceId()
	{
		// Reads the first entry of the inherited pathSegments as a string, unparsed; both nested
		// types widen this to public.
		return pathSegments[0];
	}

	public static class Retrieve extends HvacScheduleRequest
	{
		// <editor-fold defaultstate="collapsed" desc="Infrastructure">

		public static final Parcelable.Creator<Retrieve> CREATOR = new Parcelable.Creator<Retrieve>()
		{
			@Override
			public Retrieve createFromParcel(Parcel parcel)
			{
				return new Retrieve(parcel);
			}

			@Override
			public Retrieve[] newArray(int size)
			{
				return new Retrieve[size];
			}
		};

		// </editor-fold>

		public Retrieve(String thermostatId)
		{
			// Retrieve adds nothing to the values map; the thermostat id is its only input.
			super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, thermostatId);
		}

		protected Retrieve(Parcel parcel)
		{
			super(parcel);
		}

		@Override
		public String getResourceId()
		{
			return super.getResourceId();
		}

	}

    public static class Update extends HvacScheduleRequest
    {
        // <editor-fold defaultstate="collapsed" desc="Infrastructure">

        public static final Parcelable.Creator<Update> CREATOR = new Parcelable.Creator<Update>()
        {
            @Override
            public Update createFromParcel(Parcel parcel)
            {
                return new Update(parcel);
            }

            @Override
            public Update[] newArray(int size)
            {
                return new Update[size];
            }
        };

        // </editor-fold>

        public Update(String thermostatId)
        {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update, thermostatId);
        }

        protected Update(Parcel parcel)
        {
            super(parcel);
        }

        @Override
        public String getResourceId()
        {
            return super.getResourceId();
        }

        public TemperatureUnit getTemperature()
        {
            // setTemperature stores the unit as a Byte code; an unset key gives null, which is
            // passed through as null rather than a unit.
            Byte temperature = (Byte)getValue("Temperature");
            return temperature != null ? TemperatureUnit.fromCode(temperature) : null;
        }

        public HvacScheduleEntry getEntry(byte dow, byte period)
        {
            // Builds the same key format as setEntry, so day 3, period 2 gives "3-2" and only an
            // entry stored for that exact pair is found.
            final String key = String.format("%d-%d", dow, period);
            byte[] dataToBeCopied = values.getAsByteArray(key);
            // A slot with nothing stored yields null, not an empty entry.
            if (dataToBeCopied == null)
            {
                return null;
            }

            // The private constructor keeps the given array as the entry's backing data, and its
            // getters index up to byte 7, so the stored array must hold at least eight bytes.
            HvacScheduleEntry result = new HvacScheduleEntry(dataToBeCopied);
            return result;
        }

        //region Setter methods

        public void setTemperature(TemperatureUnit temperature)
        {
            // An unset unit is stored as null; writeBody then falls back to TemperatureUnit.F.
            putByte("Temperature", temperature != null ? temperature.code: null);
        }

        public void setEntry(HvacScheduleEntry newEntry)
        {
            // The key comes from the entry's own day and period bytes, so storing a second entry
            // for the same pair replaces the first.
            final String key = String.format("%d-%d", newEntry.getDayOfWeek(), newEntry.getPeriod());
            // The entry's byte array goes into the values map, where getEntry and writeBody read
            // it back by the same key.
            values.put(key, newEntry.data);
        }

        //endregion

        @Override
        public void writeBody(OutputStream outputStream) throws IOException
        {
            // The scale is resolved once and written as TempScale on every entry object,
            // defaulting to TemperatureUnit.F when none was set.
            TemperatureUnit tempUnit = getTemperature();
            if (tempUnit == null)
            {
                tempUnit = TemperatureUnit.F;
            }
            JsonGenerator jsonWriter = null;

            try
            {
                outputStream.write("schedules".getBytes());
                outputStream.write("=".getBytes());
                // The generator is created after the prefix bytes, so its JSON follows the equals
                // sign on the same stream.
                jsonWriter = new JsonFactory().createGenerator(outputStream);

                // The array is always opened and closed, so with no stored entries the body is
                // "schedules=[]".
                jsonWriter.writeStartArray();

                //Outer loop controls the dayOfWeek
                for (int index = 0; index < 0x07; ++index)
                {
                    //Inner loop controls the period
                    for (int index1 = 0; index1 < 0x04; ++index1)
                    {
                        //Get the data from the key.
                        //If entryData is null, then it should be skipped.
                        final String key = String.format("%d-%d", index, index1);
                        // Only days 0..6 and periods 0..3 are visited. An entry stored under any
                        // other pair stays in the map but is never sent. Output is ordered by day,
                        // then by period.
                        byte[] entryData = this.values.getAsByteArray(key);
                        if (entryData != null)
                        {
                            HvacScheduleEntry entry = new HvacScheduleEntry(entryData);

                            jsonWriter.writeStartObject();
                            // Each field is read back from the entry's byte layout; setpoints,
                            // hour and minute are signed bytes widened to int.
                            jsonWriter.writeNumberField("DayOfWeek", entry.getDayOfWeek());
                            jsonWriter.writeNumberField("Period", entry.getPeriod());
                            jsonWriter.writeNumberField("CoolSetPoint", entry.getCoolSetPoint());
                            jsonWriter.writeNumberField("HeatSetPoint", entry.getHeatSetPoint());
                            // Occupancy goes out as its numeric code.
                            jsonWriter.writeNumberField("OccupancyStatus", entry.getOccupancyStatus().code);
                            jsonWriter.writeNumberField("TempScale", tempUnit.code);
                            jsonWriter.writeNumberField("StartMinute", entry.getStartMinute());
                            jsonWriter.writeNumberField("StartHour", entry.getStartHour());
                            // The skipped flag is sent as 1 or 0 rather than as a JSON boolean.
                            jsonWriter.writeNumberField("IsSkipped", entry.isSkipped() ? 1 : 0);


                            jsonWriter.writeEndObject();
                        }

                    }
                }
                jsonWriter.writeEndArray();
                // Flushes buffered JSON to outputStream before the generator is closed in the
                // finally block.
                jsonWriter.flush();
            }
            catch (IOException exception)
            {
                // A write failure is logged and rethrown, so the caller does not send a partial
                // body.
                exception.printStackTrace();
                throw exception;
            }
            finally
            {
                // Runs on success and failure alike; jsonWriter is still null here if the prefix
                // write or generator creation threw.
                CursorUtils.close(jsonWriter);
            }
        }

    }

    /**
     * Fixed eight-byte record for one schedule slot, in this byte order: day, period, heat
     * setpoint, cool setpoint, start hour, start minute, occupancy code and skipped flag.
     */
    public static class HvacScheduleEntry
    {
        /**
         * Update reads this field directly to store the bytes in the values map.
         */
        private final byte[] data;

        public HvacScheduleEntry(byte dayOfWeek, byte period)
        {
            // A new entry has every byte other than day and period at zero until its setters run.
            this.data = new byte[8];
            this.data[0] = dayOfWeek;
            this.data[1] = period;
        }

        /**
         * Private, so only code inside the request class can wrap raw bytes as an entry.
         */
        private HvacScheduleEntry(byte[] data)
        {
            this.data = data;
        }

        //region Get methods

        public byte getDayOfWeek()
        {
            return data[0];
        }

        public byte getPeriod()
        {
            return data[1];
        }

        public int getCoolSetPoint()
        {
            return data[3];
        }

        public int getHeatSetPoint()
        {
            return data[2];
        }

        public Occupancy getOccupancyStatus()
        {
            return Occupancy.fromCode(data[6]);
        }

        public int getStartMinute()
        {
            return data[5];
        }

        public int getStartHour()
        {
            return data[4];
        }

        public boolean isSkipped()
        {
            // Only exactly 0x01 reads as skipped; any other byte value reads as false.
            return data[7] == 0x01;
        }

        //endregion

        //region Set methods

        public void setOccupancyStatus(Occupancy value)
        {
            // Stores the occupancy's code byte; a null value throws on the field access.
            this.data[6] = value.code;
        }

        public void setCoolSetPoint(int value)
        {
            // The cast keeps the low eight bits and the getter sign-extends, so only -128..127
            // round-trips; for example, 200 is stored and read back as -56.
            this.data[3] = (byte)value;
        }

        public void setHeatSetPoint(int value)
        {
            this.data[2] = (byte)value;
        }

        public void setSkipped(boolean value)
        {
            this.data[7] = (byte)(value ? 0x01 : 0x00);
        }

        public void setStartHour(int value)
        {
            // Hour and minute use the same byte narrowing; values 0..127, which cover 0..23 and
            // 0..59, are kept unchanged.
            this.data[4] = (byte)value;
        }

        public void setStartMinute(int value)
        {
            this.data[5] = (byte)value;
        }

        //endregion
    }
}
