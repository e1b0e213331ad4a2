package com.solvolor.library.common.Model.Entity;

/**
 * Schedule holding one advanced block and an array of schedules that each carry an offset.
 */
public interface iAdvancedHvacSchedule extends iEntity {

	public interface iAdvancedSchedule extends iEntity {

		void setTemperature(Byte temperature);

		void setSetPoint(Byte setPoint);

		void setHeat(Byte heat);

		void setCool(Byte cool);

		void setFan(Short fan);

		void setPreEvent(Short preEvent);

		void setOffsets(Short[] offsets);

		void setSkipDays(Short[] skipDays);
	}

	/**
	 * Extends iHvacSchedule with a single integer offset.
	 */
	public interface iHvacScheduleWithOffset extends iHvacSchedule {

		void setOffset(Integer offset);

	}

	void setAdvancedSchedule(iAdvancedSchedule advancedSchedule);

	void setSchedules(iHvacScheduleWithOffset[] schedules);

}
