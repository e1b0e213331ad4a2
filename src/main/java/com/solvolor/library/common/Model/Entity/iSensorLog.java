/*
 * Write-only contract nesting three levels. A category log holds iSensorEntry items, each with its
 * key, number, name, labels and digital flag. Each entry in turn holds timed iSensorLogEntry
 * readings of a value and a connected state.
 */
package com.solvolor.library.common.Model.Entity;

import java.util.Date;

public interface iSensorLog extends iEntity {

	public interface iSensorLogEntry extends iEntity {

		void setValue(Integer value);

		void setConnected(Boolean connected);

		void setTimeLog(Date timeLog);
	}

	public interface iSensorEntry extends iEntity {

		void setLogs(iSensorLog.iSensorLogEntry[] logs);

		void setKey(String key);

		void setNumber(Integer number);

		void setActiveLabel(String activeLabel);

		void setName(String name);

		void setInactiveLabel(String inactiveLabel);

		void setDigitalInput(Boolean digitalInput);
	}

	void setSensorCategory(Integer sensorCategory);

	void setCategoryIndex(Integer categoryIndex);

	void setSensorEntries(iSensorLog.iSensorEntry[] sensorEntries);

	void setCategoryName(String categoryName);
}
