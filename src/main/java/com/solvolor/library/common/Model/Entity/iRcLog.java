/*
 * Each relay slot takes its own iRcRelayLog, which sets active, name and on-schedule state; all
 * relay parameters are reference types, so any slot may be set to null.
 */
package com.solvolor.library.common.Model.Entity;

import java.util.Date;

/**
 * Log with four relay logs and a time.
 */
public interface iRcLog extends iEntity {

	public interface iRcRelayLog extends iEntity {

		void setActive(Boolean active);

		void setName(String name);

		void setOnSchedule(Boolean onSchedule);

	}

	void setRelay1(iRcLog.iRcRelayLog relay1);

	void setRelay2(iRcLog.iRcRelayLog relay2);

	void setRelay3(iRcLog.iRcRelayLog relay3);

	void setRelay4(iRcLog.iRcRelayLog relay4);

	void setDateTime(Date dateTime);


}
