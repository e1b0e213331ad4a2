/*
 * Write-only contract for one device log sample: Dr and Pem status, override mode, light level,
 * online and override flags, MAC address and timestamp; the primitive boolean and int setters
 * cannot take null.
 */
package com.solvolor.library.common.Model.Entity;

import model.HoldMode;

public interface iDcLog extends iEntity {

	void setDrStatus(Short drStatus);

	void setDrRunning(boolean drRunning);

	void setDrOptOut(boolean drOptOut);

	void setDrOptOutRemote(boolean drOptOutRemote);

	void setLightLevelReading(int lightLevelReading);
	
	void setOverrideStatus(HoldMode overrideStatus);
	void setTimestamp(Long timestamp);
	void setOverridden(boolean overridden);
	void setOnline(boolean online);
	void setMacAddress(String macAddress);
	void setPemStatus(Short pemStatus);
	void setDrEventActive(boolean drEventActive);

}
