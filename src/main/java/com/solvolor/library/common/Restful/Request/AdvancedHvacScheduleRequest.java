/*
 * Builds requests for the advanced HVAC schedule resource. Retrieve carries only a record id.
 * Update collects set points, a temperature unit and open and close offsets in the inherited value
 * store and serialises them as a JSON body. Setters store each value under a string key, and
 * writeBody reads values back through the matching getters. Offset arrays are packed into
 * little-endian bytes when stored and unpacked to short[] when read, so an offset getter may
 * return either a Short or a short[].
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.OutputStream;

import model.TemperatureUnit;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import app.util.CursorUtils;

/**
 * Both constructors are private, so only the nested Update and Retrieve classes can create
 * instances. The base constructor receives the path pieces "rest" and "advanced-hvac-schedule"
 * plus the method and record id.
 */
public abstract class AdvancedHvacScheduleRequest extends EntouchRequestBase {
    private AdvancedHvacScheduleRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod method, String recordId) {
        super("rest", "advanced-hvac-schedule", method, recordId);
    }

    private AdvancedHvacScheduleRequest(Parcel in) {
        super(in);
    }

    /**
     * Returns the first entry of the inherited path segments; the subclasses override it only to
     * make it public.
     */
    protected String getPath() {
        return pathSegments[0];
    }

    public static class Update extends AdvancedHvacScheduleRequest {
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

        public Update(String recordId) {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update, recordId);
        }

        protected Update(Parcel in) {
            super(in);
        }

        /**
         * Packs each short into two bytes, low byte first: 0x1234 becomes 0x34 then 0x12, and -1
         * becomes 0xFF, 0xFF. The output is twice the input length, and a null array throws
         * NullPointerException.
         */
        private static byte[] packShorts(short[] values) {
            byte[] data = new byte[2 * values.length];
            for (int i = 0; i < values.length; i++) {
                short v0 = (short) (0xFF & values[i]);
                short v1 = (short) (0xFF & (values[i] >> 8));
                data[i * 2] = (byte) v0;
                data[i * 2 + 1] = (byte) v1;
            }
            return data;
        }

        /**
         * Reverses packShorts: bytes 0x34, 0x12 give 0x1234. Masking with 0xff stops sign
         * extension. Bytes 0x80, 0x01 give 384, whereas without the mask the low byte would widen
         * to -128 and swallow the high byte. An odd trailing byte is dropped because the count is
         * length / 2.
         */
        private static short[] unpackShorts(byte[] data) {
            short[] values = new short[data.length / 2];
            for (int i = 0; i < data.length / 2; i++) {
                values[i] = (short) ((short) data[i * 2] & 0xff | (short) (data[i * 2 + 1] & 0xff) << 8) ;
            }
            return values;
        }

        /**
         * Stores a single offset under the same "OpenOffsets" key that setOpenOffsets(short[])
         * uses, so the two overloads share one slot.
         */
        public void setOpenOffsets(Short value) {
            this.putShort("OpenOffsets", value);
        }
        @Override
        public String getPath() {
            return super.getPath();
        }

        /**
         * Returns null when nothing is stored and the Short itself when a single value was set.
         * Any other stored value is cast to byte[] and unpacked into a short[], so callers must
         * check which type they got.
         */
        public Object getCloseOffsets() {
            Object value = getValue("CloseOffsets");
            if (value == null) return value;
            if (Short.class.isAssignableFrom(value.getClass())){
                return value;
            }
            return unpackShorts((byte[]) value);
        }

        /**
         * The unit is stored as its Byte code and turned back into a TemperatureUnit with
         * fromCode; a missing value stays null.
         */
        public TemperatureUnit getTemperature() {
            Byte value = (Byte) getValue("Temperature");
            return value != null ? TemperatureUnit.fromCode(value) : null;
        }

        public Byte getOccupiedCoolSetPoint() {
            return (Byte) getValue("OccupiedCoolSetPoint");
        }

        public Byte getOccupiedHeatSetPoint() {
            return (Byte) getValue("OccupiedHeatSetPoint");
        }

        /**
         * Has the same three outcomes as getCloseOffsets: null, a Short, or a short[] unpacked
         * from the stored bytes.
         */
        public Object getOpenOffsets() {
            Object value = getValue("OpenOffsets");
            if (value == null) return value;
            if (Short.class.isAssignableFrom(value.getClass())){
                return value;
            }
            return unpackShorts((byte[]) value);
        }

        public Boolean getFacilityOccupancySetPoint() {
            return (Boolean) getValue("FacilityOccupancySetPoint");
        }

        public Boolean getFacilityVacantSetPoint() {
            return (Boolean) getValue("FacilityVacantSetPoint");
        }

        public Byte getVacantCoolSetPoint() {
            return (Byte) getValue("VacantCoolSetPoint");
        }

        @Override
        public String getDataType() {
            return "application/json";
        }

        public Byte getVacantHeatSetPoint() {
            return (Byte) getValue("VacantHeatSetPoint");
        }


        public void setCloseOffsets(Short value) {
            this.putShort("CloseOffsets", value);
        }

        public void setCloseOffsets(short[] value) {
            this.putBytes("CloseOffsets", packShorts(value));
        }

        public void setTemperature(TemperatureUnit value) {
            this.putByte("Temperature", value != null ? value.code : null);
        }

        public void setOccupiedCoolSetPoint(Byte value) {
            this.putByte("OccupiedCoolSetPoint", value);
        }

        public void setOccupiedHeatSetPoint(Byte value) {
            this.putByte("OccupiedHeatSetPoint", value);
        }

        public void setOpenOffsets(short[] value) {
            this.putBytes("OpenOffsets", packShorts(value));
        }

        public void setFacilityOccupancySetPoint(Boolean value) {
            this.putBoolean("FacilityOccupancySetPoint", value);
        }

        public void setFacilityVacantSetPoint(Boolean value) {
            this.putBoolean("FacilityVacantSetPoint", value);
        }

        public void setVacantCoolSetPoint(Byte value) {
            this.putByte("VacantCoolSetPoint", value);
        }

        public void setVacantHeatSetPoint(Byte value) {
            this.putByte("VacantHeatSetPoint", value);
        }

        /**
         * Writes one JSON object. It holds "advanced": true, the TempScale code (Fahrenheit when
         * no unit was set), the occupied and vacant set points, and then any open and close
         * offsets.
         */
        @Override
        public void writeBody(OutputStream stream) throws IOException {
            JsonGenerator writer = null;
            TemperatureUnit unit = getTemperature();
            if (unit == null) {
                unit = TemperatureUnit.F;
            }
            try {
                JsonFactory factory = new JsonFactory();
                writer = factory.createGenerator(stream);
                writer.writeStartObject();
                writer.writeBooleanField("advanced", true);
                if (unit != null) {
                    writer.writeNumberField("TempScale", unit.code);
                }
                Byte heatSp = getOccupiedHeatSetPoint();
                Byte coolSp = getOccupiedCoolSetPoint();
                // Both heat and cool must be set for an occupancy state's numbers to be written.
                // If either is null, only the matching Facility flag is written, as true. For
                // example, occupied heat 68 with cool 74 and no vacant values gives
                // OccupiedHeatSetPoint 68, OccupiedCoolSetPoint 74 and FacilityVacantSetPoint
                // true.
                if (heatSp == null || coolSp == null) {
                    writer.writeBooleanField("FacilityOccupancySetPoint", true);
                } else {
                    writer.writeNumberField("OccupiedHeatSetPoint", heatSp);
                    writer.writeNumberField("OccupiedCoolSetPoint", coolSp);
                }
                heatSp = getVacantHeatSetPoint();
                coolSp = getVacantCoolSetPoint();
                if (heatSp == null || coolSp == null) {
                    writer.writeBooleanField("FacilityVacantSetPoint", true);
                } else {
                    writer.writeNumberField("VacantHeatSetPoint", heatSp);
                    writer.writeNumberField("VacantCoolSetPoint", coolSp);
                }
                // An offset stored as a Short is written as a bare number and a short[] as a JSON
                // array. An absent offset leaves the field out. For example, short[]{30, -15}
                // gives "OpenOffsets":[30,-15].
                Object offset = getOpenOffsets();
                if (offset != null) {
                    writer.writeFieldName("OpenOffsets");
                    if (Short.class.isAssignableFrom(offset.getClass())) {
                        writer.writeNumber((Short) offset);
                    } else {
                        writer.writeStartArray();
                        for (short v : (short[]) offset) {
                            writer.writeNumber(v);
                        }
                        writer.writeEndArray();
                    }
                }
                offset = getCloseOffsets();
                if (offset != null) {
                    writer.writeFieldName("CloseOffsets");
                    if (Short.class.isAssignableFrom(offset.getClass())) {
                        writer.writeNumber((Short) offset);
                    } else {
                        writer.writeStartArray();
                        for (short v : (short[]) offset) {
                            writer.writeNumber(v);
                        }
                        writer.writeEndArray();
                    }
                }
                writer.writeEndObject();
                writer.flush();
            } catch (IOException e) {
                // Write failures are rethrown so the caller does not send a truncated body.
                throw e;
            } finally {
                // The generator is closed in every outcome, including after a rethrown write
                // failure.
                CursorUtils.closeQuietly(writer);
            }
        }
    }

    public static class Retrieve extends AdvancedHvacScheduleRequest {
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

        /**
         * Retrieve adds no setters and no body; it needs only the record id passed to the base
         * constructor.
         */
        public Retrieve(String recordId) {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, recordId);
        }

        protected Retrieve(Parcel in) {
            super(in);
        }

        @Override
        public String getPath() {
            return super.getPath();
        }
    }
}
