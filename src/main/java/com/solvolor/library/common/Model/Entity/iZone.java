/*
 * Setter contract for a zone entity. It covers device identity and connectivity, capability flags,
 * current readings, set points and their boundaries, schedule and security settings, and status.
 * Most values are boxed types, so a caller can pass null to leave a value unset. Enum-like
 * settings take types from the model package. Set points, boundaries and the current temperature
 * use Byte, while the two sensor readings use Integer.
 */
package com.solvolor.library.common.Model.Entity;

import java.util.List;

import model.FanCirculationTime;
import model.FanStatus;
import model.DevicePlatform;
import model.DimmerHoldDuration;
import model.DimmerSchedule;
import model.EnergyManagementMode;
import model.HvacMode;
import model.KeypadLock;
import model.Occupancy;
import model.OutputSlot;
import model.SystemMode;
import model.ScheduleType;
import model.SetPointMode;
import model.FanMode;
import model.TemperatureUnit;
import model.AdjustmentOption;

/**
 * Several setters take model types whose names differ from the field name, such as
 * setEventDurations with DimmerHoldDuration or setSecurityMode with KeypadLock; go by the parameter
 * type, not the name, when supplying values.
 */
public interface iZone extends iEntity {
    void setSensor1On(Boolean sensor1On);
    void setDeviceMacAddress(String deviceMacAddress);
    void setCanHaveDualSensors(Boolean canHaveDualSensors);
    /**
     * Byte holds only -128 to 127, so every Byte set point, boundary and range here must fit that
     * span. A larger value has to be narrowed by the caller and wraps: casting 200 to byte yields
     * -56.
     */
    void setHeatSet(Byte heatSet);
    void setRelaysBitwise(Integer relaysBitwise);
    /**
     * Sensor readings are Integer, unlike the Byte passed to setTemperature, so they are not
     * limited to the byte range.
     */
    void setSensor2Temp(Integer sensor2Temp);
    void setSecondaryProfileSettingsId(Long secondaryProfileSettingsId);
    void setHasLan(Boolean hasLan);
    void setExternalSensorName(String externalSensorName);
    void setOccupancyStatus(Occupancy occupancyStatus);
    void setBaseCoolSetPoint(Byte baseCoolSetPoint);
    void setFanCirculationTime(FanCirculationTime fanCirculationTime);
    void setSoftwareVersion(String softwareVersion);
    void setMaxHeatSetPoint(Byte maxHeatSetPoint);
    void setHumidity(Double humidity);
    void setOverrideStatus(Integer overrideStatus);
    void setMaxCoolSetPoint(Byte maxCoolSetPoint);
    void setSensor1Category(Integer sensor1Category);
    void setCanTestRelays(Boolean canTestRelays);
    void setSecretCode(String secretCode);
    void setHasAdvancedHumidityControls(Boolean hasAdvancedHumidityControls);
    void setMasterControllerName(String masterControllerName);
    void setConfigMaxHeatSetPoint(Byte configMaxHeatSetPoint);
    void setMinCoolSetPoint(Byte minCoolSetPoint);
    void setMinHeatSetPoint(Byte minHeatSetPoint);
    void setSensor2Category(Integer sensor2Category);
    void setMiWiMacAddress(String miWiMacAddress);
    void setIsDehumidifying(Boolean isDehumidifying);
    void setCanHaveMotionSensor(Boolean canHaveMotionSensor);
    void setFanStatus(FanStatus fanStatus);
    void setIsSmartRecoveryOn(Boolean isSmartRecoveryOn);
    /**
     * The mode is set with a SystemMode, while setHvacStatus takes an HvacMode. The two are
     * separate types and a value of one cannot be passed to the other.
     */
    void setHvacMode(SystemMode hvacMode);
    void setCanRunPeakManagement(Boolean canRunPeakManagement);
    void setHasBrightnessSetting(Boolean hasBrightnessSetting);
    void setDevicePlatform(DevicePlatform devicePlatform);
    void setHasWifi(Boolean hasWifi);
    void setOverrideAccess(Byte overrideAccess);
    /**
     * Takes a whole list, so several DimmerHoldDuration entries are supplied in one call.
     */
    void setEventDurations(List<DimmerHoldDuration> eventDurations);
    void setDeviceGroupId(Long deviceGroupId);
    void setHvacStatus(HvacMode hvacStatus);
    void setHasHumiditySensor(Boolean hasHumiditySensor);
    void setName(String name);
    void setFacilityId(Long facilityId);
    void setTempRange(Byte tempRange);
    void setPasscode(String passcode);
    void setIsActive(Boolean isActive);
    /**
     * The id is a primitive long, unlike the other setters, which are boxed. Passing a null Long
     * here throws NullPointerException on unboxing, so this method cannot leave the id unset.
     */
    void setId(long id);
    void setBaseHeatSetPoint(Byte baseHeatSetPoint);
    void setEnergyManagementMode(EnergyManagementMode energyManagementMode);
    void setSecurityMode(KeypadLock securityMode);
    void setHasAbsoluteDeadband(Boolean hasAbsoluteDeadband);
    void setHasMiWi(Boolean hasMiWi);
    void setCoolSet(Byte coolSet);
    void setIsPemActive(Boolean isPemActive);
    void setExternalSensorName2(String externalSensorName2);
    void setSecurityRangeType(SetPointMode securityRangeType);
    void setIsOnline(Boolean isOnline);
    void setLowerHeatBoundary(Byte lowerHeatBoundary);
    void setTempScale(TemperatureUnit tempScale);
    void setSecurityAdjustmentRange(Byte securityAdjustmentRange);
    void setSensor1Temp(Integer sensor1Temp);
    void setHasMaxHeatMinCoolSetting(Boolean hasMaxHeatMinCoolSetting);
    void setHasGsm(Boolean hasGsm);
    void setScheduleType(ScheduleType scheduleType);
    void setCanRunDrEvents(Boolean canRunDrEvents);
    void setLowerCoolBoundary(Byte lowerCoolBoundary);
    void setAdjustmentOption(AdjustmentOption adjustmentOption);
    void setHoldDuration(DimmerSchedule holdDuration);
    void setAlertCount(Integer alertCount);
    void setUpperCoolBoundary(Byte upperCoolBoundary);
    void setConfigMinCoolSetPoint(Byte configMinCoolSetPoint);
    void setSensor2On(Boolean sensor2On);
    void setPrimaryProfileSettingsId(Long primaryProfileSettingsId);
    void setCanBeFullyLocked(Boolean canBeFullyLocked);
    void setCanBeBounded(Boolean canBeBounded);
    void setMinDeadband(Integer minDeadband);
    void setUpperHeatBoundary(Byte upperHeatBoundary);
    void setHasY3(Boolean hasY3);
    void setSequencerMode(OutputSlot sequencerMode);
    void setHasSecurityTempRangeZero(Boolean hasSecurityTempRangeZero);
    void setTemperature(Byte temperature);
    void setIsGatewayOnly(Boolean isGatewayOnly);
    void setLastUpdate(Long lastUpdate);
    void setIsDrEventActive(Boolean isDrEventActive);
    /**
     * Fan settings are split across setFanMode, setFanStatus and setFanCirculationTime, each with
     * its own model type.
     */
    void setFanMode(FanMode fanMode);
}
