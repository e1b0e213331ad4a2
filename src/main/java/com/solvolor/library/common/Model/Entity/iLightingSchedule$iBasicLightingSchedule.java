package com.solvolor.library.common.Model.Entity;

/**
 * Setters for a basic lighting schedule.
 */
public interface iLightingSchedule$iBasicLightingSchedule extends iEntity {

	void setDim(Byte dim);

	void setWeekdays(String weekdays);

	void setWeekends(String weekends);

	void setScene(Byte scene);

	void setNightLightOnDemandLevel(Short nightLightOnDemandLevel);

	void setAdvancedMode(Short advancedMode);

	void setOn(Boolean isOn);

	void setSceneActive(Byte sceneActive);

}
