package com.solvolor.library.common.Model.Entity;

import model.Occupancy;
import model.TemperatureUnit;

/**
 * Setters for a basic HVAC schedule. Mode fields are raw bytes.
 */
public interface iHvacSchedule extends iEntity {

	void setHidePauseCheck(byte hidePauseCheck);

	void setTemperatureunit(boolean temperatureunit);

	void setAllowEventKey(String allowEventKey);

	void setFanmodefirst(byte fanmodefirst);

	void setFanmodesecond(byte fanmodesecond);

	void setSpmodefirst(byte spmodefirst);

	void setSpmodesecond(byte spmodesecond);

	void setOccupancyMode(Occupancy occupancyMode);

	void setTemp(TemperatureUnit temp);

	void setMs(byte ms);

}
