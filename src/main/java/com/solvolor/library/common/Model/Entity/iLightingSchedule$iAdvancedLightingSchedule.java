package com.solvolor.library.common.Model.Entity;

import java.util.List;

import model.ShadeAction;

/**
 * Advanced lighting schedule, made of event schedules and offset schedules.
 */
public interface iLightingSchedule$iAdvancedLightingSchedule extends iEntity {

	public interface iSchedule extends iEntity {

		void setCode(int code);

		void setEventId(Integer eventId);

		void setTriggerId(int triggerId);

		void setTriggerTypeId(int triggerTypeId);

		void setShadeAction(ShadeAction shadeAction);

		void setLevelSet(Boolean isLevelSet);

		void setLevel(int level);

	}

	/**
	 * Offset entry. It has day flags for Monday to Wednesday only, plus a weekdays array.
	 */
	public interface iOffset extends iEntity {

		void setShadeAction(ShadeAction shadeAction);

		void setRetimerEventId(Integer retimerEventId);

		void setMonday(boolean isMonday);

		void setTuesday(boolean isTuesday);

		void setWednesday(boolean isWednesday);

		void setOffset(int offset);

		void setWeekdays(Integer[] weekdays);

		void setCode(int code);

	}

	void setSchedules(List<iLightingSchedule$iAdvancedLightingSchedule.iSchedule> schedules);

	void setOffsetSchedules(List<iLightingSchedule$iAdvancedLightingSchedule.iOffset> offsetSchedules);

}
