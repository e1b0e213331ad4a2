package com.solvolor.library.common.Model.Entity;

/**
 * Boolean permission flags for a facility role.
 */
public interface iFacilityRole extends iEntity {

	void setAllowedGmOnly(boolean allowedGmOnly);

	void setAllowedNoGateway(boolean allowedNoGateway);

	void setDimmerEvent(boolean dimmerEvent);

	void setDimmers(boolean dimmers);

	void setHvac(boolean hvac);

	void setLighting(boolean lighting);

	void setPowerSaving(boolean powerSaving);

	void setServerDimming(boolean serverDimming);

	void setScheduling(boolean scheduling);

	void setVacation(boolean vacation);

	void setVisiblePauseSchedule(boolean visiblePauseSchedule);

}
