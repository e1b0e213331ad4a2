package com.solvolor.library.common.Model.Entity;

import java.util.Date;

/**
 * Setters for a timestamped dimmer event.
 */
public interface iDimmerEvent extends iEntity {

	void setTimestamp(Long timestamp);

	void setTemperature(Byte temperature);

	void setServerDimId(Integer serverDimId);

	void setDimmerSensorLog(String dimmerSensorLog);

	void setLevel(String level);

	void setDeadbandEntered(Date deadbandEntered);

	void setSetPointHit(Date setPointHit);

}
