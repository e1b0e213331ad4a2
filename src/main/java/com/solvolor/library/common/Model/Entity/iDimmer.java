/*
 * Write-only contract for a dimmer device: identity and grouping ids, connection and lifecycle
 * flags, brightness and LCD dimming settings, sensor readings, Dr state, schedule and override
 * state, and keypad security. Each setter takes a reference type, so any field can be set to null.
 */
package com.solvolor.library.common.Model.Entity;

import java.util.Date;

import model.DimmerSchedule;
import model.HoldMode;
import model.KeypadLock;
import model.ProgramPeriod;
import model.ScheduleType;

public interface iDimmer extends iEntity {

	void setOverrideStatus(HoldMode overrideStatus);

	void setDeviceGroupId(Long deviceGroupId);

	void setMacAddress(String macAddress);

	void setOnline(Boolean online);

	void setLcdDimBrightTimeout(Integer lcdDimBrightTimeout);

	void setDrLevel(Integer drLevel);

	void setSensor2RawData(Integer sensor2RawData);

	void setLcdDimBrightness(Integer lcdDimBrightness);

	/**
	 * Override duration is typed as the model DimmerSchedule, not a number.
	 */
	void setOverrideDuration(DimmerSchedule overrideDuration);

	void setDeleted(Boolean deleted);

	void setScheduleType(ScheduleType scheduleType);

	void setActive(Boolean active);

	void setZoneMacAddress(String zoneMacAddress);

	void setScheduleStatus(ProgramPeriod scheduleStatus);

	void setConnected(Boolean connected);

	void setAlertCount(Integer alertCount);

	/**
	 * Both update times here are Date objects, while other entities use Long for times.
	 */
	void setLastUpdate(Date lastUpdate);

	void setUnitMode(Integer unitMode);

	void setSerialNumber(String serialNumber);

	void setSensor1RawData(Integer sensor1RawData);

	void setName(String name);

	void setDrEventActive(Boolean drEventActive);

	void setProfileId(Long profileId);

	void setSecurityMode(KeypadLock securityMode);

	void setScheduleLastUpdateUtc(Date scheduleLastUpdateUtc);

	void setFacilityId(Long facilityId);

	void setLightLevel(Integer lightLevel);

	void setSecurityPassword(String securityPassword);

	void setId(Long id);

	void setDrStatus(Integer drStatus);

	void setLcdDimBrightEnable(Boolean lcdDimBrightEnable);

	void setBrightness(Integer brightness);


}
