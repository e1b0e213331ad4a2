package com.solvolor.library.common.Model.Entity;

/**
 * Daily energy totals, each category held as an iUsage.
 */
public interface iDailyTotalEnergy extends iEntity {

	/**
	 * Usage values for one category. Voltage is a string, while its min and max are doubles.
	 */
	public interface iUsage extends iEntity {
		
		void setUsage(Double usage);
		void setVoltageMin(Double voltageMin);
		void setVoltage(String voltage);
		void setVoltageMax(Double voltageMax);

	}

	
	void setTotal(iUsage total);
	void setLighting(iUsage lighting);
	void setPowerSavings(iUsage powerSavings);
	void setLoad(iUsage load);
	void setPlugloadb(iUsage plugloadb);
	void setPlugloadc(iUsage plugloadc);
	void setPlugloadd(iUsage plugloadd);
	void setCircuitbreaker1(iUsage circuitbreaker1);
	
	void setCircuitbreaker1Current(Long circuitbreaker1Current);
	void setCircuitbreaker1CurrentAtEnded(Float circuitbreaker1CurrentAtEnded);
	void setHasMoreCircuits(long hasMoreCircuits);
	
}
