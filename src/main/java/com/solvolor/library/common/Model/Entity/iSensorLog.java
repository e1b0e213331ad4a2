package com.solvolor.library.common.Model.Entity;

import java.util.Date;

/**
 * Sensor log, holding sensor entries that each have their own timed log entries.
 */
public interface iSensorLog extends iEntity {

	public interface iSensorLogEntry extends iEntity {

		void setRemoteSensorLogId(Integer remoteSensorLogId);

		void setValue(Boolean value);

		void setAccessed(Date accessed);
	}

	public interface iSensorEntry extends iEntity {

		void setSensorLogEntries(iSensorLog.iSensorLogEntry[] sensorLogEntries);

		void setType(String type);

		void setMinutes(Integer minutes);

		void setRemoteSensorProId(String remoteSensorProId);

		void setName(String name);

		void setBatteryVoltage(String batteryVoltage);

		void setLowBatt(Boolean lowBatt);
	}

	void setDimmerId(Integer dimmerId);

	void setRemoteSensorId(Integer remoteSensorId);

	void setSensorEntries(iSensorLog.iSensorEntry[] sensorEntries);

	void setDeltaAt(String deltaAt);
}
