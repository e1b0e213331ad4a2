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
            // MinCoolSetPoint here call setConfigMaxHeatSetPoint and setConfigMinCoolSetPoint. The
            // same names at the top level go to ZoneParser and call setMaxHeatSetPoint and
            // setMinCoolSetPoint instead.
            switch (key)
            {
                case "SecurityRangeType":
                    zone.setSecurityRangeType(SetPointMode.fromCode(value.readByte()));
                    break;
                case "MaxHeatSetPoint":
                    zone.setConfigMaxHeatSetPoint(value.readByte());
                    break;
                case "UpperHeatBoundary":
                    zone.setUpperHeatBoundary(value.readByte());
                    break;
                case "LowerHeatBoundary":
                    zone.setLowerHeatBoundary(value.readByte());
                    break;
                case "MinCoolSetPoint":
                    zone.setConfigMinCoolSetPoint(value.readByte());
                    break;
                case "UpperCoolBoundary":
                    zone.setUpperCoolBoundary(value.readByte());
                    break;
                case "LowerCoolBoundary":
                    zone.setLowerCoolBoundary(value.readByte());
                    break;
                case "TempRange":
                    zone.setTempRange(value.readByte());
                    break;
                case "AdjustmentOption":
                    // The byte code is converted by AdjustmentOption.fromCode before
                    // setAdjustmentOption stores it.
                    zone.setAdjustmentOption(AdjustmentOption.fromCode(value.readByte()));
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
                zone.setEventDurations(((EventDurationsParser) handler).durations);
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
                zone.setCanTestRelays(value.readBoolean());
            }
            else if ("CanRunDrEvents".equals(key))
            {
                zone.setCanRunDrEvents(value.readBoolean());
            }
            else if ("HasMaxHeatMinCoolSetting".equals(key))
            {
                zone.setHasMaxHeatMinCoolSetting(value.readBoolean());
            }
            else if ("HasMiWi".equals(key))
            {
                zone.setHasMiWi(value.readBoolean());
            }
            else if ("HasSecurityTempRangeZero".equals(key))
            {
                zone.setHasSecurityTempRangeZero(value.readBoolean());
            }
            else if ("HasWifi".equals(key))
            {
                zone.setHasWifi(value.readBoolean());
            }
            else if ("HasLan".equals(key))
            {
                zone.setHasLan(value.readBoolean());
            }
            else if ("HasHumiditySensor".equals(key))
            {
                zone.setHasHumiditySensor(value.readBoolean());
            }
            else if ("HasBrightnessSetting".equals(key))
            {
                zone.setHasBrightnessSetting(value.readBoolean());
            }
            else if ("HasGsm".equals(key))
            {
                zone.setHasGsm(value.readBoolean());
            }
            else if ("HasY3".equals(key))
            {
                zone.setHasY3(value.readBoolean());
            }
            else if ("HasAbsoluteDeadband".equals(key))
            {
                zone.setHasAbsoluteDeadband(value.readBoolean());
            }
            else if ("HasAdvancedHumidityControls".equals(key))
            {
                zone.setHasAdvancedHumidityControls(value.readBoolean());
            }
            else if ("SecurityAdjustmentRange".equals(key))
            {
                // SecurityAdjustmentRange is read as a single byte.
                zone.setSecurityAdjustmentRange(value.readByte());
            }
            else if ("CanBeFullyLocked".equals(key))
            {
                zone.setCanBeFullyLocked(value.readBoolean());
            }
            else if ("CanBeBounded".equals(key))
            {
                zone.setCanBeBounded(value.readBoolean());
            }
            else if ("CanHaveDualSensors".equals(key))
            {
                zone.setCanHaveDualSensors(value.readBoolean());
            }
            else if ("CanHaveMotionSensor".equals(key))
            {
                zone.setCanHaveMotionSensor(value.readBoolean());
            }
            else if ("MinDeadband".equals(key))
            {
                // MinDeadband is the one capability read as a full integer rather than a byte or
                // boolean.
                zone.setMinDeadband(value.readInteger());
            }
            else if ("CanRunPeakManagement".equals(key))
            {
                zone.setCanRunPeakManagement(value.readBoolean());
            }
            else if ("SecurityAdjustmentRange".equals(key))
            {
                zone.setSecurityAdjustmentRange(value.readByte());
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
                    entity.setTemperature(value.readByte());
                    break;
                case "ExternalSensorName":
                    entity.setExternalSensorName(value.readString());
                    break;
                case "Sensor1Temp":
                    entity.setSensor1Temp(value.readInteger());
                    break;
                case "Sensor2Temp":
                    entity.setSensor2Temp(value.readInteger());
                    break;
                case "Humidity":
                    // Humidity is the only value in this object read as a double.
                    entity.setHumidity(value.readDouble());
                    break;
                case "Name":
                    entity.setName(value.readString());
                    break;
                case "DevicePlatform":
                    entity.setDevicePlatform(DevicePlatform.fromCode(value.readByte()));
                    break;
                case "TempScale":
                    entity.setTempScale(TemperatureUnit.fromCode(value.readByte()));
                    break;
                case "Sensor1Category":
                    entity.setSensor1Category(value.readInteger());
                    break;
                case "Sensor2Category":
                    entity.setSensor2Category(value.readInteger());
                    break;
                case "Id":
                    entity.setId(value.readLong());
                    break;
                case "FacilityId":
                    entity.setFacilityId(value.readLong());
                    break;
                case "DeviceGroupId":
                    entity.setDeviceGroupId(value.readLong());
                    break;
                case "PrimaryProfileSettingsId":
                    entity.setPrimaryProfileSettingsId(value.readLong());
                    break;
                case "SecondaryProfileSettingsId":
                    entity.setSecondaryProfileSettingsId(value.readLong());
                    break;
                case "DeviceMacAddress":
                    entity.setDeviceMacAddress(value.readString());
                    break;
                case "OverrideAccess":
                    entity.setOverrideAccess(value.readByte());
                    break;
                case "OverrideStatus":
                    entity.setOverrideStatus(value.readInteger());
                    break;
                case "MinHeatSetPoint":
                    entity.setMinHeatSetPoint(value.readByte());
                    break;
                case "MaxHeatSetPoint":
                    entity.setMaxHeatSetPoint(value.readByte());
                    break;
                case "MinCoolSetPoint":
                    entity.setMinCoolSetPoint(value.readByte());
                    break;
                case "MaxCoolSetPoint":
                    entity.setMaxCoolSetPoint(value.readByte());
                    break;
                case "EnergyManagementMode":
                    entity.setEnergyManagementMode(EnergyManagementMode.fromCode(value.readByte()));
                    break;
                case "Sensor1On":
                    entity.setSensor1On(value.readBoolean());
                    break;
                case "Sensor2On":
                    entity.setSensor2On(value.readBoolean());
                    break;
                case "Passcode":
                    entity.setPasscode(value.readString());
                    break;
                case "ScheduleType":
                    entity.setScheduleType(ScheduleType.fromCode(value.readByte()));
                    break;
                case "OccupancyStatus":
                    entity.setOccupancyStatus(Occupancy.fromCode(value.readByte()));
                    break;
                case "HvacMode":
                    // HvacMode and FanMode codes are read as shorts, unlike the other enum codes
                    // here, which are bytes or, for FanCirculationTime, an integer.
                    entity.setHvacMode(SystemMode.fromCode(value.readShort()));
                    break;
                case "FanMode":
                    entity.setFanMode(FanMode.fromCode(value.readShort()));
                    break;
                case "SoftwareVersion":
                    entity.setSoftwareVersion(value.readString());
                    break;
                case "HeatSet":
                    entity.setHeatSet(value.readByte());
                    break;
                case "CoolSet":
                    entity.setCoolSet(value.readByte());
                    break;
                case "MiWiMacAddress":
                    entity.setMiWiMacAddress(value.readString());
                    break;
                case "HvacStatus":
                    entity.setHvacStatus(HvacMode.fromCode(value.readByte()));
                    break;
                case "FanStatus":
                    entity.setFanStatus(FanStatus.fromCode(value.readByte()));
                    break;
                case "MasterControllerName":
                    entity.setMasterControllerName(value.readString());
                    break;
                case "AlertCount":
                    entity.setAlertCount(value.readInteger());
                    break;
                case "ExternalSensorName2":
                    entity.setExternalSensorName2(value.readString());
                    break;
                case "IsOnline":
                    entity.setIsOnline(value.readBoolean());
                    break;
                case "SecretCode":
                    entity.setSecretCode(value.readString());
                    break;
                case "RelaysBitwise":
                    entity.setRelaysBitwise(value.readInteger());
                    break;
                case "BaseCoolSetPoint":
                    entity.setBaseCoolSetPoint(value.readByte());
                    break;
                case "BaseHeatSetPoint":
                    entity.setBaseHeatSetPoint(value.readByte());
                    break;
                case "SequencerMode":
                    entity.setSequencerMode(OutputSlot.fromCode(value.readByte()));
                    break;
                case "HoldDuration":
                    entity.setHoldDuration(DimmerSchedule.fromCode(value.readByte()));
                    break;
                case "SecurityMode":
                    entity.setSecurityMode(KeypadLock.fromCode(value.readByte()));
                    break;
                case "IsDehumidifying":
                    entity.setIsDehumidifying(value.readBoolean());
                    break;
                case "IsActive":
                    entity.setIsActive(value.readBoolean());
                    break;
                case "IsDrEventActive":
                    entity.setIsDrEventActive(value.readBoolean());
                    break;
                case "IsPemActive":
                    entity.setIsPemActive(value.readBoolean());
                    break;
                case "IsSmartRecoveryOn":
                    entity.setIsSmartRecoveryOn(value.readBoolean());
                    break;
                case "IsGatewayOnly":
                    entity.setIsGatewayOnly(value.readBoolean());
                    break;
                case "FanCirculationTime":
                    entity.setFanCirculationTime(FanCirculationTime.fromCode(value.readInteger()));
                    break;
                case "LastUpdate":
                    // The text is parsed with iEntity.DATE_FORMAT and stored as epoch milliseconds
                    // from getTime().
                    Date lastUpdate = value.readDate(iEntity.DATE_FORMAT);
                    // When readDate gives null, the sequence is set to null, so an earlier value
                    // is cleared rather than kept.
                    if (lastUpdate != null)
                    {
                        entity.setLastUpdate(lastUpdate.getTime());
                    }
                    else
                    {
                        entity.setLastUpdate(null);
                    }
                    break;
                default:
                    // Unlisted keys go to EntityParser.onValue.
                    super.onValue(key, value);
            }
        }
    }
}
