/*
 * Write-only contract for one HVAC schedule slot. Every numeric setter takes a primitive byte, so
 * each value must fit in -128 to 127; occupancy and scale use model types.
 */
package com.solvolor.library.common.Model.Entity;

import model.Occupancy;
import model.TemperatureUnit;

public interface iHvacSchedule extends iEntity {

	void setCoolSetPoint(byte coolSetPoint);

	void setOccupancyStatus(Occupancy occupancyStatus);

	void setStartMinute(byte startMinute);

	void setHeatSetPoint(byte heatSetPoint);

	void setDayOfWeek(byte dayOfWeek);

	void setStartHour(byte startHour);

	void setMacAddress(String macAddress);

	void setTempScale(TemperatureUnit tempScale);

	void setPeriod(byte period);

	void setSkipped(boolean skipped);

}
