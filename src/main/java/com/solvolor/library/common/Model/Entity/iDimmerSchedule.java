package com.solvolor.library.common.Model.Entity;

/**
 * Setters for a dimmer schedule record.
 */
public interface iDimmerSchedule extends iEntity {

	void setManual(Boolean manual);

	void setAutomatic(Boolean automatic);
	
	void setHvacId(Integer hvacId);
	
	void setChecksum(Short checksum);
	
	void setVersion(Byte version);

	void setWeekdays(String weekdays);

	void setWeekends(String weekends);

	void setTempinused(Byte tempinused);

	void setManheatsetpoint(Short manheatsetpoint);

}
