/*
 * Write-only contract for an HVAC event of one zone: mode, period, duration, set points,
 * occupancy, and start and end times as Long. The temperature scale is an Integer here, not
 * TemperatureUnit as in iHvacSchedule.
 */
package com.solvolor.library.common.Model.Entity;

public interface iHvacEvent extends iEntity {

	void setHvacMode(Integer hvacMode);

	void setEventDuration(Integer eventDuration);

	void setId(Long id);

	void setEventPeriod(Integer eventPeriod);

	void setZoneMacAddress(String zoneMacAddress);

	void setHeatSetPoint(Integer heatSetPoint);

	void setOccupiedStatus(Boolean occupiedStatus);

	void setCoolSetPoint(Integer coolSetPoint);

	void setStartDateTime(Long startDateTime);

	void setTempScale(Integer tempScale);

	void setEndDateTime(Long endDateTime);

}
