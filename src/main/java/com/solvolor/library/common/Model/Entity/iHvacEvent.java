package com.solvolor.library.common.Model.Entity;

/**
 * Setters for a timestamped HVAC event.
 */
public interface iHvacEvent extends iEntity {

	void setTimestamp(Long timestamp);

	void setColor(Integer color);

	void setFanCoolOn(Long fanCoolOn);

	void setFault(Long fault);

	void setFan(Integer fan);

	void setHeat(Integer heat);

	void setCool(Integer cool);

	void setLt(Integer lt);

	void setRh(Integer rh);

	void setGatewayOnline(Boolean gatewayOnline);

	void setDoorState(String doorState);

}
