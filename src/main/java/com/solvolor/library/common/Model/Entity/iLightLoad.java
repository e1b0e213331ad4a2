/*
 * Write-only contract for a lighting load device and its relays. Each relay is an iLoadRelay with
 * its own name, on state, current and pending schedule type, and profile.
 */
package com.solvolor.library.common.Model.Entity;

import model.ScheduleType;

public interface iLightLoad extends iEntity {
	
	public interface iLoadRelay extends iEntity {

		void setName(String name);

		void setScheduleTypePending(ScheduleType scheduleTypePending);

		void setOn(Boolean on);

		void setPendingPush(boolean pendingPush);

		void setScheduleType(ScheduleType scheduleType);

		void setProfileId(Long profileId);
	}

	void setRelays(iLoadRelay[] relays);

	/**
	 * Set independently of the relays array; nothing here ties it to that array's length.
	 */
	void setRelaysInUse(byte relaysInUse);

	void setName(String name);

	void setFacilityId(Long facilityId);

	void setActive(Boolean active);

	void setMacAddress(String macAddress);

	void setAlertCount(Integer alertCount);

	void setConnected(Boolean connected);

	void setId(Long id);

	void setDeleted(Boolean deleted);

	void setSerialNumber(String serialNumber);

}
