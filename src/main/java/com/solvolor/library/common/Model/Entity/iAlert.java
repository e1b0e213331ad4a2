package com.solvolor.library.common.Model.Entity;

/**
 * Setters for an alert record. Each related id is boxed, so null can stand for no link.
 */
public interface iAlert extends iEntity {

	void setSystem(String system);

	void setComponent(String component);

	void setWhere(String where);

	void setDescription(String description);

	void setUserId(Long userId);

	void setClear(String clear);

	void setStatus(int status);

	void setSet(long set);

	void setSms(long sms);

	void setEmail(long email);

	void setAcknowledged(boolean acknowledged);

	void setAcknowledgedBy(Long acknowledgedBy);

	void setDimmerId(Long dimmerId);

	void setMotionSensorLogId(Long motionSensorLogId);

	void setLightingScheduleId(Long lightingScheduleId);

	void setHvacScheduleId(Long hvacScheduleId);

	void setVacationScheduleId(Long vacationScheduleId);

	void setEmailAddress(String emailAddress);

	void setShow(boolean show);

}
