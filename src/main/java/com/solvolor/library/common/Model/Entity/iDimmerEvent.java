/*
 * Write-only contract for a dimmer event: start and end Date, light level, Byte period, device and
 * zone MAC addresses, and id.
 */
package com.solvolor.library.common.Model.Entity;

import java.util.Date;

public interface iDimmerEvent extends iEntity {

	void setStartDateTime(Date startDateTime);

	void setZoneMacAddress(String zoneMacAddress);

	void setEndDateTime(Date endDateTime);

	void setLightLevel(Integer lightLevel);

	void setEventPeriod(Byte eventPeriod);

	void setMacAddress(String macAddress);

	void setId(Long id);

}
