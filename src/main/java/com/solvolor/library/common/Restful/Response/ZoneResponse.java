/*
 * Turns a zone's JSON into an iZone entity and lets the response travel as a Parcelable.
 * ZoneParser, supplied through newParser, reads top-level keys into the entity it inherits from
 * EntityParser. When the SecuritySettings or VersionCapabilities objects start, it returns
 * SecuritySettingsParser or ZoneCapabilitiesParser bound to that same entity, so nested values
 * land on the one zone. Inside VersionCapabilities, an EventDurations array is collected by an
 * EventDurationsParser and handed to the zone when the array ends. Each handler reads a value with
 * the reader method that matches its wire type, and byte or short codes become model enums through
 * their fromCode methods.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iEntity;
import com.solvolor.library.common.Model.Entity.iZone;

import app.io.JsonParser;
import model.AdjustmentOption;
import model.DevicePlatform;
import model.DimmerHoldDuration;
import model.DimmerSchedule;
import model.EnergyManagementMode;
import model.FanCirculationTime;
import model.FanMode;
import model.FanStatus;
import model.HvacMode;
import model.SystemMode;
import model.KeypadLock;
import model.Occupancy;
import model.OutputSlot;
import model.ScheduleType;
import model.SetPointMode;
import model.TemperatureUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZoneResponse extends EntouchResponseBase<iZone>
{
    /**
     * Rebuilds responses from a Parcel through the protected constructor, which passes the parcel
     * straight to EntouchResponseBase.
     */
    public static final Parcelable.Creator<ZoneResponse> CREATOR = new Parcelable.Creator<ZoneResponse>()
    {
        @Override
        public ZoneResponse createFromParcel(Parcel pc)
        {
            return new ZoneResponse(pc);
        }

        @Override
        public ZoneResponse[] newArray(int size)
        {
            // Gives an array of nulls of the requested length, as Parcelable.Creator expects.
            return new ZoneResponse[size];
        }
    };

    /**
     * Public no-argument constructor for normal creation; the Parcel constructor is only reached
     * through CREATOR.
     */
    public ZoneResponse()
    {
    }

    protected ZoneResponse(Parcel pc)
    {
        super(pc);
    }

    /**
     * Each call returns a fresh ZoneParser, so no parse state is shared between calls.
     */
    @Override
    protected EntityParser<iZone> newParser()
    {
        return new ZoneParser();
    }

    /**
     * Handles the keys of the SecuritySettings object and writes them straight into the zone
     * passed in by ZoneParser.onStartObject; it keeps no state beyond that reference.
     */
    protected static class SecuritySettingsParser extends JsonParser.JsonHandler
    {
        iZone zone;

        public SecuritySettingsParser(iZone zone)
        {
            this.zone = zone;
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader value) throws IOException
        {
            // These keys are matched only inside SecuritySettings, so MaxHeatSetPoint and
            // MinCoolSetPoint here call setInputMode and setLevel. The same names at the top level
            // go to ZoneParser and call setDelay and setLoopNumber instead.
            switch (key)
            {
                case "SecurityRangeType":
                    zone.setStatusFlags(SetPointMode.fromCode(value.readByte()));
                    break;
                case "MaxHeatSetPoint":
                    zone.setInputMode(value.readByte());
                    break;
                case "UpperHeatBoundary":
                    zone.setMaxValue(value.readByte());
                    break;
                case "LowerHeatBoundary":
                    zone.setPriority(value.readByte());
                    break;
                case "MinCoolSetPoint":
                    zone.setLevel(value.readByte());
                    break;
                case "UpperCoolBoundary":
                    zone.setPosition(value.readByte());
                    break;
                case "LowerCoolBoundary":
                    zone.setDebounce(value.readByte());
                    break;
                case "TempRange":
                    zone.setSignalStrength(value.readByte());
                    break;
                case "AdjustmentOption":
                    // The byte code is converted by AdjustmentOption.fromCode before setWiring
                    // stores it.
                    zone.setWiring(AdjustmentOption.fromCode(value.readByte()));
                    break;
                default:
                    // Any other key is passed to JsonParser.JsonHandler.onValue unchanged.
                    super.onValue(key, value);
            }
        }
    }

    /**
     * Handles the VersionCapabilities object, which holds mostly boolean flags, two numeric values
     * and the EventDurations array, all written into the shared zone.
     */
    protected static class ZoneCapabilitiesParser extends JsonParser.JsonHandler
    {
        private iZone zone;

        public ZoneCapabilitiesParser(iZone zone)
        {
            this.zone = zone;
        }

        /**
         * onStartArray returned an EventDurationsParser for this same key, so the cast holds, and
         * by now every element of the array has been added to its durations list.
         */
        @Override
        public void onArrayEnd(String key, JsonParser.JsonHandler handler)
        {
            if ("EventDurations".equals(key))
            {
                zone.setEventCodes(((EventDurationsParser) handler).durations);
            }

            // Runs for every array, including EventDurations, so the base handler still sees each
            // array end.
            super.onArrayEnd(key, handler);
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader value) throws IOException
        {
            // Keys are tested in order and the first equal string wins; a key matching none of
            // them is dropped without calling super.onValue.
            if ("CanTestRelays".equals(key))
            {
                zone.setTampered(value.readBoolean());
            }
            else if ("CanRunDrEvents".equals(key))
            {
                zone.setLatched(value.readBoolean());
            }
            else if ("HasMaxHeatMinCoolSetting".equals(key))
            {
                zone.setAutoReset(value.readBoolean());
            }
            else if ("HasMiWi".equals(key))
            {
                zone.setOverridden(value.readBoolean());
            }
            else if ("HasSecurityTempRangeZero".equals(key))
            {
                zone.setAcknowledged(value.readBoolean());
            }
            else if ("HasWifi".equals(key))
            {
                zone.setMonitored(value.readBoolean());
            }
            else if ("HasLan".equals(key))
            {
                zone.setBypassable(value.readBoolean());
            }
            else if ("HasHumiditySensor".equals(key))
            {
                zone.setAlwaysOn(value.readBoolean());
            }
            else if ("HasBrightnessSetting".equals(key))
            {
                zone.setLowBattery(value.readBoolean());
            }
            else if ("HasGsm".equals(key))
            {
                zone.setHidden(value.readBoolean());
            }
            else if ("HasY3".equals(key))
            {
                zone.setEnrolled(value.readBoolean());
            }
            else if ("HasAbsoluteDeadband".equals(key))
            {
                zone.setReportable(value.readBoolean());
            }
            else if ("HasAdvancedHumidityControls".equals(key))
            {
                zone.setInverted(value.readBoolean());
            }
            else if ("SecurityAdjustmentRange".equals(key))
            {
                // SecurityAdjustmentRange is read as a single byte.
                zone.setOutputLevel(value.readByte());
            }
            else if ("CanBeFullyLocked".equals(key))
            {
                zone.setAudible(value.readBoolean());
            }
            else if ("CanBeBounded".equals(key))
            {
                zone.setVisible(value.readBoolean());
            }
            else if ("CanHaveDualSensors".equals(key))
            {
                zone.setFaulted(value.readBoolean());
            }
            else if ("CanHaveMotionSensor".equals(key))
            {
                zone.setChimeOn(value.readBoolean());
            }
            else if ("MinDeadband".equals(key))
            {
                // MinDeadband is the one capability read as a full integer rather than a byte or
                // boolean.
                zone.setCount(value.readInteger());
            }
            else if ("CanRunPeakManagement".equals(key))
            {
                zone.setTrouble(value.readBoolean());
            }
            else if ("SecurityAdjustmentRange".equals(key))
            {
                zone.setOutputLevel(value.readByte());
            }
        }

        /**
         * Only EventDurations gets a dedicated handler; any other array in this object falls back
         * to JsonHandler.onStartArray.
         */
        @Override
        public JsonParser.JsonHandler onStartArray(String key)
        {
            if ("EventDurations".equals(key))
            {
                return new EventDurationsParser();
            }

            return super.onStartArray(key);
        }
    }

    /**
     * Collects one DimmerHoldDuration per array element. The element key is ignored and items are
     * appended as they arrive, so list order follows the JSON order.
     */
    protected static class EventDurationsParser extends JsonParser.JsonHandler
    {
        /**
         * Filled while the array is read and taken by ZoneCapabilitiesParser.onArrayEnd; every
         * EventDurations array gets a new parser and therefore a new list.
         */
        public final List<DimmerHoldDuration> durations = new ArrayList<>();

        public EventDurationsParser()
        {
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader value) throws IOException
        {
            final DimmerHoldDuration item = DimmerHoldDuration.fromCode(value.readByte());
            durations.add(item);
        }
    }

    /**
     * Reads the top-level zone object into the entity field inherited from EntityParser.
     */
    protected static class ZoneParser extends EntityParser<iZone>
    {
        public ZoneParser()
        {
            // Gives EntityParser the iZone type for the entity it fills.
            super(iZone.class);
        }

        /**
         * Both nested handlers get the same entity reference, so their setters change the zone
         * being built here rather than a separate object.
         */
        @Override
        public JsonParser.JsonHandler onStartObject(String key)
        {
            if ("SecuritySettings".equals(key))
            {
                return new SecuritySettingsParser(entity);
            }
            else if ("VersionCapabilities".equals(key))
            {
                return new ZoneCapabilitiesParser(entity);
            }

            // Any other nested object is left to EntityParser.
            return super.onStartObject(key);
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader value) throws IOException
        {
            // Value types differ per key. Id and the keys ending in Id are read as longs,
            // Sensor1Temp and Sensor2Temp as integers, Temperature and the setpoints as single
            // bytes, and names and addresses as strings.
            switch (key)
            {
                case "Temperature":
                    entity.setMinValue(value.readByte());
                    break;
                case "ExternalSensorName":
                    entity.setName(value.readString());
                    break;
                case "Sensor1Temp":
                    entity.setGroupId(value.readInteger());
                    break;
                case "Sensor2Temp":
                    entity.setPartitionId(value.readInteger());
                    break;
                case "Humidity":
                    // Humidity is the only value in this object read as a double.
                    entity.setThreshold(value.readDouble());
                    break;
                case "Name":
                    entity.setAddress(value.readString());
                    break;
                case "DevicePlatform":
                    entity.setEnvironment(DevicePlatform.fromCode(value.readByte()));
                    break;
                case "TempScale":
                    entity.setScale(TemperatureUnit.fromCode(value.readByte()));
                    break;
                case "Sensor1Category":
                    entity.setResponseTime(value.readInteger());
                    break;
                case "Sensor2Category":
                    entity.setRoomId(value.readInteger());
                    break;
                case "Id":
                    entity.setTimeoutMillis(value.readLong());
                    break;
                case "FacilityId":
                    entity.setUpdatedAt(value.readLong());
                    break;
                case "DeviceGroupId":
                    entity.setCreatedAt(value.readLong());
                    break;
                case "PrimaryProfileSettingsId":
                    entity.setVersion(value.readLong());
                    break;
                case "SecondaryProfileSettingsId":
                    entity.setLastChangedAt(value.readLong());
                    break;
                case "DeviceMacAddress":
                    entity.setLabel(value.readString());
                    break;
                case "OverrideAccess":
                    entity.setRestoreDelay(value.readByte());
                    break;
                case "OverrideStatus":
                    entity.setSortOrder(value.readInteger());
                    break;
                case "MinHeatSetPoint":
                    entity.setSupervisionLevel(value.readByte());
                    break;
                case "MaxHeatSetPoint":
                    entity.setDelay(value.readByte());
                    break;
                case "MinCoolSetPoint":
                    entity.setChannel(value.readByte());
                    break;
                case "MaxCoolSetPoint":
                    entity.setLoopNumber(value.readByte());
                    break;
                case "EnergyManagementMode":
                    entity.setDisplayOptions(EnergyManagementMode.fromCode(value.readByte()));
                    break;
                case "Sensor1On":
                    entity.setArmed(value.readBoolean());
                    break;
                case "Sensor2On":
                    entity.setForceArm(value.readBoolean());
                    break;
                case "Passcode":
                    entity.setFirmware(value.readString());
                    break;
                case "ScheduleType":
                    entity.setAlarmAction(ScheduleType.fromCode(value.readByte()));
                    break;
                case "OccupancyStatus":
                    entity.setSensorConfig(Occupancy.fromCode(value.readByte()));
                    break;
                case "HvacMode":
                    // HvacMode and FanMode codes are read as shorts, unlike the other enum codes
                    // here, which are bytes or, for FanCirculationTime, an integer.
                    entity.setScheduleRef(SystemMode.fromCode(value.readShort()));
                    break;
                case "FanMode":
                    entity.setStatusDisplay(FanMode.fromCode(value.readShort()));
                    break;
                case "SoftwareVersion":
                    entity.setDescription(value.readString());
                    break;
                case "HeatSet":
                    entity.setZoneType(value.readByte());
                    break;
                case "CoolSet":
                    entity.setSignalQuality(value.readByte());
                    break;
                case "MiWiMacAddress":
                    entity.setNotes(value.readString());
                    break;
                case "HvacStatus":
                    entity.setCalibration(HvacMode.fromCode(value.readByte()));
                    break;
                case "FanStatus":
                    entity.setBypassGroup(FanStatus.fromCode(value.readByte()));
                    break;
                case "MasterControllerName":
                    entity.setModel(value.readString());
                    break;
                case "AlertCount":
                    entity.setOrdinal(value.readInteger());
                    break;
                case "ExternalSensorName2":
                    entity.setCategory(value.readString());
                    break;
                case "IsOnline":
                    entity.setPrimaryZone(value.readBoolean());
                    break;
                case "SecretCode":
                    entity.setSerialNumber(value.readString());
                    break;
                case "RelaysBitwise":
                    entity.setDeviceId(value.readInteger());
                    break;
                case "BaseCoolSetPoint":
                    entity.setSensitivity(value.readByte());
                    break;
                case "BaseHeatSetPoint":
                    entity.setBatteryLevel(value.readByte());
                    break;
                case "SequencerMode":
                    entity.setTiming(OutputSlot.fromCode(value.readByte()));
                    break;
                case "HoldDuration":
                    entity.setMode(DimmerSchedule.fromCode(value.readByte()));
                    break;
                case "SecurityMode":
                    entity.setLocation(KeypadLock.fromCode(value.readByte()));
                    break;
                case "IsDehumidifying":
                    entity.setEnabled(value.readBoolean());
                    break;
                case "IsActive":
                    entity.setSilent(value.readBoolean());
                    break;
                case "IsDrEventActive":
                    entity.setExcluded(value.readBoolean());
                    break;
                case "IsPemActive":
                    entity.setRestricted(value.readBoolean());
                    break;
                case "IsSmartRecoveryOn":
                    entity.setOnline(value.readBoolean());
                    break;
                case "IsGatewayOnly":
                    entity.setDirty(value.readBoolean());
                    break;
                case "FanCirculationTime":
                    entity.setAlarmProfile(FanCirculationTime.fromCode(value.readInteger()));
                    break;
                case "LastUpdate":
                    // The text is parsed with iEntity.DATE_FORMAT and stored as epoch milliseconds
                    // from getTime().
                    Date lastUpdate = value.readDate(iEntity.DATE_FORMAT);
                    // When readDate gives null, the sequence is set to null, so an earlier value
                    // is cleared rather than kept.
                    if (lastUpdate != null)
                    {
                        entity.setSequence(lastUpdate.getTime());
                    }
                    else
                    {
                        entity.setSequence(null);
                    }
                    break;
                default:
                    // Unlisted keys go to EntityParser.onValue.
                    super.onValue(key, value);
            }
        }
    }
}
