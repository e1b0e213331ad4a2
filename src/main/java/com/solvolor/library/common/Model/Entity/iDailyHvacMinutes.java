package com.solvolor.library.common.Model.Entity;

/**
 * Daily HVAC runtime totals. The heat values are strings, while the cool and runtime values are
 * shorts.
 */
public interface iDailyHvacMinutes extends iEntity {
	
	void setCool1(Short cool1);
	void setRunTime1(Short runTime1);
	void setCool2(Short cool2);
	void setRunTime2(Short runTime2);
	void setTime(Long time);
	void setLoggedAtId(Long loggedAtId);
	void setHeat1(String heat1);
	void setRunTime3(Short runTime3);
	void setCool3(Short cool3);
	void setHeat2(String heat2);
	void setFault(Long fault);
	
}
