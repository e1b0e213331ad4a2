/*
 * Write-only contract for one facility's energy totals at a timestamp: eight iUsage slots covering
 * occupied, vacant, combined and five categories, plus a Float cost.
 */
package com.solvolor.library.common.Model.Entity;

public interface iDailyTotalEnergy extends iEntity {

	/**
	 * Usage values for one category: its label, rate, usage and cost.
	 */
	public interface iUsage extends iEntity {
		
		void setUsage(Double usage);
		void setLabel(String label);
		void setRate(Double rate);
		void setCost(Double cost);

	}

	
	void setOccupiedTotalUsage(iUsage occupiedTotalUsage);
	void setVacantTotalUsage(iUsage vacantTotalUsage);
	void setCategory1Usage(iUsage category1Usage);
	void setCategory2Usage(iUsage category2Usage);
	void setCategory3Usage(iUsage category3Usage);
	void setCategory4Usage(iUsage category4Usage);
	void setCategory5Usage(iUsage category5Usage);
	void setCombinedTotalUsage(iUsage combinedTotalUsage);
	
	void setEnergyCost(Float energyCost);
	void setTimestamp(Long timestamp);
	/**
	 * Primitive long, unlike the Long timestamp, so null cannot be set here.
	 */
	void setFacilityId(long facilityId);
	
}
