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
 * Several setters take model types whose names differ from the field name, such as setEventCodes
 * with DimmerHoldDuration or setLocation with KeypadLock; go by the parameter type, not the name,
 * when supplying values.
 */
public interface iZone extends iEntity {
    void setArmed(Boolean armed);
    void setLabel(String label);
    void setFaulted(Boolean faulted);
    void setZoneType(Byte zoneType);
    void setDeviceId(Integer deviceId);
    void setPartitionId(Integer partitionId);
    /**
     * Only the shown JSON writer in each request speaks to a server; this interface fixes which
     * fields an entity can be given, not how they are encoded.
     */
    void setLastChangedAt(Long lastChangedAt);
    void setBypassable(Boolean bypassable);
    void setName(String name);
    void setSensorConfig(Occupancy sensorConfig);
    void setSensitivity(Byte sensitivity);
    void setAlarmProfile(FanCirculationTime alarmProfile);
    void setDescription(String description);
    void setDelay(Byte delay);
    void setThreshold(Double threshold);
    void setSortOrder(Integer sortOrder);
    void setLoopNumber(Byte loopNumber);
    void setResponseTime(Integer responseTime);
    void setTampered(Boolean tampered);
    void setSerialNumber(String serialNumber);
    void setInverted(Boolean inverted);
    void setModel(String model);
    void setInputMode(Byte inputMode);
    void setChannel(Byte channel);
    void setSupervisionLevel(Byte supervisionLevel);
    void setRoomId(Integer roomId);
    void setNotes(String notes);
    void setEnabled(Boolean enabled);
    void setChimeOn(Boolean chimeOn);
    void setBypassGroup(FanStatus bypassGroup);
    void setOnline(Boolean online);
    void setScheduleRef(SystemMode scheduleRef);
    void setTrouble(Boolean trouble);
    void setLowBattery(Boolean lowBattery);
    void setEnvironment(DevicePlatform environment);
    void setMonitored(Boolean monitored);
    void setRestoreDelay(Byte restoreDelay);
    void setEventCodes(List<DimmerHoldDuration> eventCodes);
    void setCreatedAt(Long createdAt);
    void setCalibration(HvacMode calibration);
    void setAlwaysOn(Boolean alwaysOn);
    void setAddress(String address);
    void setUpdatedAt(Long updatedAt);
    void setSignalStrength(Byte signalStrength);
    void setFirmware(String firmware);
    void setSilent(Boolean silent);
    /**
     * The only primitive setter here, so a timeout can never be cleared to null the way the boxed
     * fields can.
     */
    void setTimeoutMillis(long timeoutMillis);
    void setBatteryLevel(Byte batteryLevel);
    void setDisplayOptions(EnergyManagementMode displayOptions);
    void setLocation(KeypadLock location);
    void setReportable(Boolean reportable);
    void setOverridden(Boolean overridden);
    void setSignalQuality(Byte signalQuality);
    void setRestricted(Boolean restricted);
    void setCategory(String category);
    void setStatusFlags(SetPointMode statusFlags);
    void setPrimaryZone(Boolean primaryZone);
    void setPriority(Byte priority);
    void setScale(TemperatureUnit scale);
    void setOutputLevel(Byte outputLevel);
    void setGroupId(Integer groupId);
    void setAutoReset(Boolean autoReset);
    void setHidden(Boolean hidden);
    void setAlarmAction(ScheduleType alarmAction);
    void setLatched(Boolean latched);
    void setDebounce(Byte debounce);
    void setWiring(AdjustmentOption wiring);
    void setMode(DimmerSchedule mode);
    void setOrdinal(Integer ordinal);
    void setPosition(Byte position);
    void setLevel(Byte level);
    void setForceArm(Boolean forceArm);
    void setVersion(Long version);
    void setAudible(Boolean audible);
    void setVisible(Boolean visible);
    void setCount(Integer count);
    void setMaxValue(Byte maxValue);
    void setEnrolled(Boolean enrolled);
    void setTiming(OutputSlot timing);
    void setAcknowledged(Boolean acknowledged);
    void setMinValue(Byte minValue);
    void setDirty(Boolean dirty);
    void setSequence(Long sequence);
    void setExcluded(Boolean excluded);
    void setStatusDisplay(FanMode statusDisplay);
}
