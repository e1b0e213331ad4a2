/*
 * Models requests on the "zone" resource under "rest". Create makes a zone from a secret code and
 * facility, Retrieve and Update address one zone by id, and Search can carry a facility id. The
 * abstract base stores each field as a typed value under a server key. Enum-like model types go in
 * as their numeric code and come back through fromCode, with null passed through as null.
 * Subclasses widen to public only the protected accessors they need. Update alone writes its own
 * JSON body, nesting security-related keys inside a SecuritySettings object.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import model.AdjustmentOption;
import model.DimmerHoldDuration;
import model.DimmerSchedule;
import model.EnergyManagementMode;
import model.FanCirculationTime;
import model.FanMode;
import model.SystemMode;
import model.KeypadLock;
import model.OutputSlot;
import model.SetPointMode;
import model.TemperatureUnit;

import app.util.CursorUtils;

/**
 * Creates, retrieves, queries or updates a Zone element on the server.
 */
public abstract class ZoneRequest extends EntouchRequestBase {
    protected ZoneRequest(Parcel in) {
        super(in);
    }

    private ZoneRequest(RequestMethod method)
    {
        super("rest", "zone", method);
    }

    private ZoneRequest(RequestMethod method, String id)
    {
        super("rest", "zone", method, id);
    }

    protected void setSecretCode(String secretCode) {
        putString("SecretCode", secretCode);
    }
    protected void setHvacMode(SystemMode hvacMode) {
        // Stores the mode's code as a Short, and getHvacMode reads it back with a Short cast. The
        // put type and the cast type of each key must stay the same, or the getter throws
        // ClassCastException.
        putShort("HvacMode", hvacMode != null ? Short.valueOf(hvacMode.code) : null);
    }

    protected Integer getCoolSet() {
        return (Integer)getValue("CoolSet");
    }
    protected EnergyManagementMode getEnergyManagementMode() {
        Byte code = (Byte)getValue("EnergyManagementMode");
        return code != null ? EnergyManagementMode.fromCode(code) : null;
    }
    protected void setName(String name) {
        putString("Name", name);
    }

    protected Long getFacilityId()
    {
        // The key depends on the method. Create uses "FacilityId", while any other method, e.g.
        // Search, uses "facility". The getter and setter share this rule, so a value is read back
        // from the key it was stored under.
        return (Long)getValue(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create == requestType ? "FacilityId" : "facility");
    }

    public void setFacilityId(Long facilityId)
    {
        // Must keep the same condition as getFacilityId; changing one alone would store and read
        // under different keys.
        putLong(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create == requestType ? "FacilityId" : "facility", facilityId);
    }

    protected void setPasscode(String passcode) {
        putString("Passcode", passcode);
    }
    protected FanMode getFanMode() {
        Short code = (Short)getValue("FanMode");
        return code == null ? null : FanMode.fromCode(code);
    }
    protected Integer getHeatSet() {
        return (Integer)getValue("HeatSet");
    }
    protected DimmerSchedule getHoldDuration() {
        // Stored as a Byte by setHoldDuration and converted back with DimmerSchedule.fromCode.
        Byte code = (Byte)getValue("HoldDuration");
        return code == null ? null : DimmerSchedule.fromCode(code);
    }
    protected SystemMode getHvacMode() {
        Short code = (Short)getValue("HvacMode");
        return code == null ? null : SystemMode.fromCode(code);
    }
    protected void setEnergyManagementMode(EnergyManagementMode value) {
        putByte("EnergyManagementMode", value != null ? Byte.valueOf(value.code) : null);
    }

    protected Integer getMaxHeatSetPoint() { return (Integer)getValue("MaxHeatSetPoint"); }
    protected String getFirstItem()
    {
        // For Update this is the zoneId given to its constructor, the only public caller.
        return pathSegments[0];
    }
    /**
     * Unlike the other getters, reads through values.getAsInteger rather than getValue with a
     * cast.
     */
    protected Integer getMinCoolSetPoint() { return values.getAsInteger("MinCoolSetPoint"); }
    protected String getName() { return (String)getValue("Name"); }
    protected String getPasscode() { return (String)getValue("Passcode"); }
    protected KeypadLock getSecurityMode() {
        // The KeypadLock code is stored as a Byte; setSecurityMode writes it through getCode().
        Byte b = (Byte)getValue("SecurityMode");
        return b != null ? KeypadLock.fromCode(b) : null;
    }
    protected Byte getSecurityTempRange() { return (Byte)getValue("SecurityTempRange"); }
    protected void setTempScale(TemperatureUnit tempUnit) {
        putByte("TempScale", tempUnit != null ? Byte.valueOf(tempUnit.code) : null);
    }
    protected TemperatureUnit getTempScale() {
        Byte b = (Byte)getValue("TempScale");
        return b == null ? null : TemperatureUnit.fromCode(b);
    }
    protected void setHoldDuration(DimmerSchedule value) {
        putByte("HoldDuration", value != null ? Byte.valueOf(value.code) : null);
    }
    protected SetPointMode getSecurityRangeType() {
        Byte b = (Byte)getValue("SecurityRangeType");
        return b != null ? SetPointMode.fromCode(b): null;
    }
    protected void setCoolSet(Integer value) {
        putInteger("CoolSet", value);
    }
    protected void setHeatSet(Integer value) {
        putInteger("HeatSet", value);
    }
    protected void setMaxHeatSetPoint(Integer value) {
        putInteger("MaxHeatSetPoint", value);
    }
    protected void setMinCoolSetPoint(Integer value) {
        putInteger("MinCoolSetPoint", value);
    }
    protected void setSecurityMode(KeypadLock value) {
        putByte("SecurityMode", value != null ? Byte.valueOf(value.getCode()) : null);
    }
    protected void setSecurityTempRange(Byte value) {
        putByte("SecurityTempRange", value);
    }
    protected void setSecurityRangeType(SetPointMode value) {
        putByte("SecurityRangeType", value != null ? Byte.valueOf(value.code) : null);
    }
    protected void setFanMode(FanMode value) {
        // FanMode is stored as a Short, matching the Short cast in getFanMode.
        putShort("FanMode", value != null ? Short.valueOf(value.getCode()) : null);
            }

    /**
     * Exposes only the secret code and facility id. Because requestType is Create, the facility
     * goes under "FacilityId".
     */
    public static class Create extends ZoneRequest {
        protected Create(Parcel in) {
            super(in);
        }

        @Override
        public void setSecretCode(String secretCode) {
            super.setSecretCode(secretCode);
        }

        @Override
        public void setFacilityId(Long facilityId) {
            super.setFacilityId(facilityId);
        }

        public Create()
        {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create);
        }

        public static final Parcelable.Creator<Create> CREATOR
                = new Parcelable.Creator<Create>() {
            @Override
            public Create createFromParcel(Parcel in) {
                return new Create(in);
            }
            @Override
            public Create[] newArray(int size) {
                return new Create[size];
            }
        };
    }

    /**
     * Widens most base accessors to public and adds boundary, smart-recovery, sequencer,
     * event-duration and fan-circulation fields. It sends its values as JSON through its own
     * writeBody.
     */
    public static class Update extends ZoneRequest {

        protected Update(Parcel in) {
            super(in);
        }

        @Override
        public Integer getCoolSet() {
            return super.getCoolSet();
        }

        @Override
        public EnergyManagementMode getEnergyManagementMode() {
            return super.getEnergyManagementMode();
        }

        @Override
        public void setName(String name) {
            super.setName(name);
        }

        @Override
        public void setPasscode(String passcode) {
            super.setPasscode(passcode);
        }

        @Override
        public FanMode getFanMode() {
            return super.getFanMode();
        }

        @Override
        public Integer getHeatSet() {
            return super.getHeatSet();
        }

        @Override
        public DimmerSchedule getHoldDuration() {
            return super.getHoldDuration();
        }

        @Override
        public SystemMode getHvacMode() {
            return super.getHvacMode();
        }

        @Override
        public void setEnergyManagementMode(EnergyManagementMode value) {
            super.setEnergyManagementMode(value);
        }

        @Override
        public Integer getMaxHeatSetPoint() {
            return super.getMaxHeatSetPoint();
        }

        @Override
        public String getFirstItem() {
            return super.getFirstItem();
        }

        @Override
        public String getDataType() {
            // Declares JSON so the content type matches what writeBody produces.
            return "application/json";
        }

        @Override
        public Integer getMinCoolSetPoint() {
            return super.getMinCoolSetPoint();
        }

        @Override
        public String getName() {
            return super.getName();
        }

        @Override
        public String getPasscode() {
            return super.getPasscode();
        }

        @Override
        public KeypadLock getSecurityMode() {
            return super.getSecurityMode();
        }

        @Override
        public Byte getSecurityTempRange() {
            return super.getSecurityTempRange();
        }

        @Override
        public void setTempScale(TemperatureUnit tempUnit) {
            super.setTempScale(tempUnit);
        }

        @Override
        public TemperatureUnit getTempScale() {
            return super.getTempScale();
        }

        @Override
        public void setHoldDuration(DimmerSchedule value) {
            super.setHoldDuration(value);
        }

        @Override
        public SetPointMode getSecurityRangeType() {
            return super.getSecurityRangeType();
        }

        @Override
        public void setCoolSet(Integer value) {
            super.setCoolSet(value);
        }

        @Override
        public void setHeatSet(Integer value) {
            super.setHeatSet(value);
        }

        @Override
        public void setMaxHeatSetPoint(Integer value) {
            super.setMaxHeatSetPoint(value);
        }

        @Override
        public void setMinCoolSetPoint(Integer value) {
            super.setMinCoolSetPoint(value);
        }

        // Security related keys are nested in a "SecuritySettings" object, everything else is top level.
        @Override
        public void writeBody(OutputStream stream) throws IOException {

            JsonFactory jsonFactory = new JsonFactory();
            JsonGenerator jsonGen = null;
            try
            {
                jsonGen = jsonFactory.createGenerator(stream);
                jsonGen.writeStartObject();

                // Both passes walk the same entry set. Each key lands in exactly one of the two
                // objects, chosen by isSecuritySettingKey.
                Set<Map.Entry<String, Object>> fields = values.valueSet();

                for (Map.Entry<String,Object> item : fields)
                {
                    if (isSecuritySettingKey(item.getKey()))
                        continue;
                    // With no ObjectCodec set on the factory, Jackson writes only simple values
                    // here, such as strings, numbers and booleans. These cover every put method
                    // this class uses.
                    jsonGen.writeObjectField(item.getKey(), item.getValue());
                }

                // SecuritySettings is written even when empty. For example, values Name, CoolSet
                // and MinCoolSetPoint produce
                // {"Name":…,"CoolSet":…,"SecuritySettings":{"MinCoolSetPoint":…}}.
                jsonGen.writeFieldName("SecuritySettings");
                jsonGen.writeStartObject();

                for (Map.Entry<String,Object> item : fields) {
                    if (!isSecuritySettingKey(item.getKey()))
                        continue;
                    jsonGen.writeObjectField(item.getKey(), item.getValue());
                }
                jsonGen.writeEndObject();

                jsonGen.writeEndObject();
            }
            finally
            {
                // Runs whether or not writing succeeded; jsonGen is still null if createGenerator
                // threw. Jackson buffers generator output, so the body reaches the stream only
                // when the generator is flushed or closed.
                CursorUtils.closeQuietly(jsonGen);
            }
        }

        @Override
        public void setSecurityMode(KeypadLock value) {
            super.setSecurityMode(value);
        }

        @Override
        public void setSecurityTempRange(Byte value) {
            super.setSecurityTempRange(value);
        }

        public void setSequencerMode(OutputSlot value)
        {
            // Stores the OutputSlot code as a Byte, which getSequencerMode reads back with
            // OutputSlot.fromCode.
            putByte("SequencerMode", value != null ? Byte.valueOf(value.code) : null);
        }

        @Override
        public void setSecurityRangeType(SetPointMode value) {
            super.setSecurityRangeType(value);
        }

        public AdjustmentOption getAdjustmentOption() {
            Byte b = (Byte)getValue("AdjustmentOption");
            return b != null ? AdjustmentOption.fromCode(b): null;
        }

        public FanCirculationTime getFanCirculationTime() {
            Integer i = (Integer)getValue("FanCirculationTime");
            // Unlike the byte-coded fields, FanCirculationTime is kept as an Integer, matching
            // setFanCirculationTime.
            return i != null ? FanCirculationTime.fromCode(i) : null;
        }

        public Boolean getSmartRecoveryOn() {
            // Returns null when smart recovery was never set, so callers must not unbox it
            // directly.
            return (Boolean)getValue("IsSmartRecoveryOn");
        }

        public Byte getLowerCoolBoundary() {
            return (Byte)getValue("LowerCoolBoundary");
        }

        @Override
        public void setFanMode(FanMode value) {
            super.setFanMode(value);
        }

        public Byte getLowerHeatBoundary() {
            return (Byte)getValue("LowerHeatBoundary");
        }

        public Update(String zoneId)
        {
            // The zone id string is used as the path segment as given, with no conversion.
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update, zoneId);
        }

        public OutputSlot getSequencerMode() {
            Byte b = (Byte)getValue("SequencerMode");
            return b != null ? OutputSlot.fromCode(b) : null;
        }

        public Byte getUpperCoolBoundary() { return (Byte)getValue("UpperCoolBoundary"); }
        public Byte getUpperHeatBoundary() { return (Byte)getValue("UpperHeatBoundary"); }

        public void setAdjustmentOption(AdjustmentOption value) {
            putByte("AdjustmentOption", value != null ? Byte.valueOf(value.code) : null);
        }
        public void setEventDuration(DimmerHoldDuration value) {
            // No getter reads EventDuration back; the value is only sent in the body.
            putByte("EventDuration", value != null ? Byte.valueOf(value.code) : null);
        }
        public void setSmartRecoveryOn(Boolean value) {
            putBoolean("IsSmartRecoveryOn", value);
        }
        public void setLowerCoolBoundary(Byte value) {
            putByte("LowerCoolBoundary", value);
        }
        public void setFanCirculationTime(FanCirculationTime value) {
            putInteger("FanCirculationTime", value != null ? Integer.valueOf(value.code)  : null);
        }
        public void setLowerHeatBoundary(Byte value) {
            putByte("LowerHeatBoundary", value);
        }
        public void setUpperCoolBoundary(Byte value) {
            putByte("UpperCoolBoundary", value);
        }
        public void setUpperHeatBoundary(Byte value) {
            putByte("UpperHeatBoundary", value);
        }

        @Override
        public void setHvacMode(SystemMode hvacMode) {
            super.setHvacMode(hvacMode);
        }

        public static final Parcelable.Creator<Update> CREATOR
                = new Parcelable.Creator<Update>() {
            @Override
            public Update createFromParcel(Parcel in) {
                return new Update(in);
            }
            @Override
            public Update[] newArray(int size) {
                return new Update[size];
            }
        };
    }

    /**
     * Carries no values; the zone id in the path selects what is fetched.
     */
    public static class Retrieve extends ZoneRequest {
        protected Retrieve(Parcel in) {
            super(in);
        }

        public Retrieve(String zoneId)
        {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, zoneId);
        }

        public static final Parcelable.Creator<Retrieve> CREATOR
                = new Parcelable.Creator<Retrieve>() {
            @Override
            public Retrieve createFromParcel(Parcel in) {
                return new Retrieve(in);
            }
            @Override
            public Retrieve[] newArray(int size) {
                return new Retrieve[size];
            }
        };
    }

    /**
     * Has no path segment. Its facility id is stored under the lowercase "facility" key because
     * requestType is not Create.
     */
    public static class Search extends ZoneRequest {
        protected Search(Parcel in) {
            super(in);
        }

        public Search()
        {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Search);
        }

        @Override
        public Long getFacilityId() {
            return super.getFacilityId();
        }

        @Override
        public void setFacilityId(Long facilityId) {
            super.setFacilityId(facilityId);
        }

        public static final Parcelable.Creator<Search> CREATOR
                = new Parcelable.Creator<Search>() {
            @Override
            public Search createFromParcel(Parcel in) {
                return new Search(in);
            }
            @Override
            public Search[] newArray(int size) {
                return new Search[size];
            }
        };
    }

    /**
     * These eight keys are the ones moved into SecuritySettings. SecurityMode and
     * SecurityTempRange are not listed and stay top level. A new security field must be added
     * here, or writeBody sends it at the top level.
     */
    private static boolean isSecuritySettingKey(String key)
    {
        return "MinCoolSetPoint".equals(key)
            || "MaxHeatSetPoint".equals(key)
            || "SecurityRangeType".equals(key)
            || "AdjustmentOption".equals(key)
            || "UpperCoolBoundary".equals(key)
            || "LowerCoolBoundary".equals(key)
            || "UpperHeatBoundary".equals(key)
            || "LowerHeatBoundary".equals(key);
    }
}
