/*
 * Write-only contract joining one advanced schedule block with an array of schedule entries that
 * carry an offset; the nested types are Parcelable entities too.
 */
package com.solvolor.library.common.Model.Entity;

public interface iAdvancedHvacSchedule extends iEntity {

	public interface iAdvancedSchedule extends iEntity {

		void setOpenOffset(Short openOffset);

		void setOpenOffsets(Short[] openOffsets);

		void setVacCool(Byte vacCool);

		void setCloseOffsets(Short[] closeOffsets);

		void setCloseOffset(Short closeOffset);

		void setVacHeat(Byte vacHeat);

		void setOccHeat(Byte occHeat);

		void setOccCool(Byte occCool);
	}

	/**
	 * Inherits every iHvacSchedule setter and adds a nullable Integer offset.
	 */
	public interface iHvacScheduleWithOffset extends iHvacSchedule {

		void setOffset(Integer offset);

	}

	void setAdvanced(iAdvancedSchedule advanced);

	void setSchedules(iHvacScheduleWithOffset[] schedules);

}
