package com.solvolor.library.common.Model.Entity;

import java.util.Date;

import model.DimmerSchedule;
import model.HoldMode;
import model.KeypadLock;
import model.ProgramPeriod;
import model.ScheduleType;

/**
 * Setters for a dimmer's state, limits, schedule and sync metadata. Most values are boxed, so they
 * can be null.
 */
public interface iDimmer extends iEntity {

	void setLevel(Integer level);

	void setOn(Boolean isOn);

	void setPreCssLevel(Integer preCssLevel);

	void setLevelWhenOff(Integer levelWhenOff);

	void setMaxLevel(Integer maxLevel);

	void setMinLevel(Integer minLevel);

	void setName(String name);

	void setCode(String code);

	void setFacilityId(Long facilityId);

	void setCustomerId(Long customerId);

	void setKeypadLock(KeypadLock keypadLock);

	void setBackLightOn(Boolean backLightOn);

	void setVisible(Boolean isVisible);

	void setScheduleType(ScheduleType scheduleType);

	void setId(Integer id);

	void setLoadProId(Long loadProId);

	void setServerDim(Boolean isServerDim);

	void setSceneId(Long sceneId);

	void setRequestTime(Date requestTime);

	void setServerDimId(Integer serverDimId);

	void setPending(Boolean pending);

	void setDimmerLog(String dimmerLog);

	void setZone(String zone);

	void setIbColor(String ibColor);

	void setSyncDate(Date syncDate);

	void setSoftStartCount(Integer softStartCount);

	void setFadeTime(Integer fadeTime);

	void setSchedule(DimmerSchedule schedule);

	void setPhase(Integer phase);

	void setEnabled(Boolean enabled);

	void setHold(HoldMode hold);

	void setPeriod(ProgramPeriod period);


}
