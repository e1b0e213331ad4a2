/*
 * Write-only contract for one dimmer schedule slot: day, period, start hour and minute, light
 * level, skip and pending-push flags, and device and zone MAC.
 */
package com.solvolor.library.common.Model.Entity;

public interface iDimmerSchedule extends iEntity {

	void setStartMinute(Short startMinute);

	void setStartHour(Short startHour);
	
	void setPeriod(Byte period);
	
	void setDayOfWeek(Byte dayOfWeek);
	
	void setDeviceMacAddress(String deviceMacAddress);

	void setLightLevel(Integer lightLevel);

	void setSkipped(Boolean skipped);

	void setPendingPush(Boolean pendingPush);

	void setZoneMacAddress(String zoneMacAddress);

}
