package com.solvolor.library.common.Model.Entity;

/**
 * Daily HVAC runtime totals of one zone, in minutes per mode and occupancy.
 */
public interface iDailyHvacMinutes extends iEntity {
	
	void setMinutesFanVacant(Short minutesFanVacant);
	void setMinutesHeatVacant(Short minutesHeatVacant);
	void setMinutesCoolVacant(Short minutesCoolVacant);
	void setMinutesFanOccupied(Short minutesFanOccupied);
	void setMinutesHeatOccupied(Short minutesHeatOccupied);
	void setFacilityId(Long facilityId);
	void setMinutesCoolOccupied(Short minutesCoolOccupied);
	void setZoneName(String zoneName);
	void setReportDate(Long reportDate);
	void setZoneMacAddress(String zoneMacAddress);
	void setZoneId(Long zoneId);
	
}
