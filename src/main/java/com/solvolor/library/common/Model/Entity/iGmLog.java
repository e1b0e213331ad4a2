package com.solvolor.library.common.Model.Entity;

import java.util.Date;

/**
 * Setters for a log entry with controller, setpoint, limit and alarm values.
 */
public interface iGmLog extends iEntity {

	void setFacilityId(Long facilityId);

	void setControllerId(Long controllerId);

	void setPhysicalId(Long physicalId);

	void setPhysicalValue(Float physicalValue);

	void setErrorValue(Float errorValue);

	void setOccupancyValue(Float occupancyValue);

	void setLowerBound(Float lowerBound);

	void setSetpoint(Long setpoint);

	void setRequested(Long requested);

	void setDriverState(Long driverState);

	void setOutputValue(Long outputValue);

	void setOutputUnit(Float outputUnit);

	void setIntegral(Float integral);

	void setHighLimit(Float highLimit);

	void setLowLimit(Float lowLimit);

	void setFaceplateMode(Long faceplateMode);

	void setSensorAlarmX(String sensorAlarmX);

	void setControlAlarmX(String controlAlarmX);

	void setErrorAlarmX(String errorAlarmX);

	void setAlarmDigitalX(String alarmDigitalX);

	void setOcOrLockedOut(String ocOrLockedOut);

	void setFaceplateFlags(String faceplateFlags);

	void setStatus(String status);

	void setRequestedLoopId(Long requestedLoopId);

	void setControllerSetpoint(Float controllerSetpoint);

	void setDateUpdated(Date dateUpdated);

	void setOc(String oc);

	void setG34State(Long g34State);

	void setResetCmds(String resetCmds);

}
