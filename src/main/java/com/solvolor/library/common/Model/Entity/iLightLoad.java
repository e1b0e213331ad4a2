package com.solvolor.library.common.Model.Entity;

import model.ScheduleType;

/**
 * Setters for a light load and its array of relays.
 */
public interface iLightLoad extends iEntity {
	
	public interface iLoadRelay extends iEntity {

		void setScheduleType(ScheduleType scheduleType);

		void setAlternateScheduleType(ScheduleType alternateScheduleType);

		void setPro(String pro);

		void setActive(Boolean active);

		void setInLoadRelayList(boolean inLoadRelayList);

		void setSceneId(Long sceneId);
	}

	void setCode(String code);

	void setVisible(Boolean isVisible);

	void setName(String name);

	void setActiveScene(byte activeScene);

	void setCustomerId(Long customerId);

	void setLightLoad(String lightLoad);

	void setLoadRelays(iLoadRelay[] loadRelays);

	void setDeleteFlag(Boolean deleteFlag);

	void setPending(Boolean pending);

	void setDimMin(Integer dimMin);

	void setFacilityId(Long facilityId);

}
