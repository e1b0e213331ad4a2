package com.solvolor.library.common.Model.Entity;

import model.BatteryLevel;
import model.PowerSource;

/**
 * Setters for a remote sensor and its relay array.
 */
public interface iRemoteSensor extends iEntity {
	
	public interface iRemoteRelay extends iEntity {

		void setSpecialAction(Integer specialAction);

		void setCurrentMode(Integer currentMode);

		void setOffset(String offset);

		void setMaxAutoLevel(Integer maxAutoLevel);

		void setManualLevel(Integer manualLevel);

		void setManualControlOn(Boolean manualControlOn);

		void setAutoOffLevel(Integer autoOffLevel);

		void setOnDelay(String onDelay);

		void setHasLink(Boolean hasLink);

		void setPro(String pro);

		void setDimmable(int isDimmable);

		void setSensorLogId(Long sensorLogId);
	}

	void setRemoteRelays(iRemoteSensor.iRemoteRelay[] iRemoteRelay);
	
	void setPowerSource(PowerSource powerSource);
	
	void setBatteryLevel(BatteryLevel batteryLevel);

	void setCode(String code);

	void setFacilityId(Long facilityId);

	void setPending(Boolean pending);

	void setSensorLog(String sensorLog);

	void setId(Integer id);

	void setVisible(Boolean isVisible);

	void setCustomerId(Long customerId);

	void setDeleteFlag(Boolean deleteFlag);

	void setName(String name);
	
}
