package com.solvolor.library.common.Model.Entity;

import java.util.Date;

/**
 * Log with four relay logs and an access time.
 */
public interface iRcLog extends iEntity {

	public interface iRcRelayLog extends iEntity {

		void setRly1(Boolean rly1);

		void setRlyexp(String rlyexp);

		void setRly2(Boolean rly2);

	}

	void setRelayLog1(iRcLog.iRcRelayLog iRcRL1);

	void setRelayLog2(iRcLog.iRcRelayLog iRcRL2);

	void setRelayLog3(iRcLog.iRcRelayLog iRcRL3);

	void setRelayLog4(iRcLog.iRcRelayLog iRcRL4);

	void setAccessed(Date accessed);


}
