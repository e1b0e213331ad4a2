/*
 * Write-only contract for a remote sensor device: identity, connection and lifecycle flags, power
 * source, battery level, and an array of iRemoteRelay entries. Each relay holds its own index,
 * name, category and type, output state, labels for its active and inactive states, a numeric
 * value and a display scale.
 */
package com.solvolor.library.common.Model.Entity;

import model.BatteryLevel;
import model.PowerSource;

public interface iRemoteSensor extends iEntity {
	
	public interface iRemoteRelay extends iEntity {

		/**
		 * The only primitive in the relay: an index must always be given.
		 */
		void setIndex(int index);

		void setProfileId(Long profileId);

		void setName(String name);

		void setOutputState(Integer outputState);

		void setCategory(Integer category);

		void setType(Integer type);

		void setActiveOnOpen(Boolean activeOnOpen);

		void setDisplayTempScale(Integer displayTempScale);

		void setNumericValue(Integer numericValue);

		void setInactiveLabel(String inactiveLabel);

		void setActiveLabel(String activeLabel);

		void setDigitalInput(Boolean digitalInput);
	}

	void setRelays(iRemoteSensor.iRemoteRelay[] relays);
	
	void setPlatform(PowerSource platform);
	
	void setBattery(BatteryLevel battery);

	void setSerialNumber(String serialNumber);

	void setFacilityId(Long facilityId);

	void setConnected(Boolean connected);

	void setMacAddress(String macAddress);

	void setId(Long id);

	void setActive(Boolean active);

	void setAlertCount(Integer alertCount);

	void setDeleted(Boolean deleted);

	void setName(String name);
	
}
