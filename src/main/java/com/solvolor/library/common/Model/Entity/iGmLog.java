/*
 * The main zone and each of branches 1 to 8 get three setters: a String name, a Long zone id and a
 * Float normalized power. These setters are declared in mixed order, and a facility id and one
 * Date complete the entry. A full entry therefore carries 27 per-zone values. Any change to a
 * branch field should keep all three setters in step, so the nine sets stay parallel.
 */
package com.solvolor.library.common.Model.Entity;

import java.util.Date;

/**
 * Setters for a power log entry of a main zone and its eight branches.
 */
public interface iGmLog extends iEntity {

	void setZoneIdBranch4(Long zoneIdBranch4);

	void setNameOfBranch8(String nameOfBranch8);

	void setNameOfBranch2(String nameOfBranch2);

	void setNameOfBranch7(String nameOfBranch7);

	void setNameOfBranch1(String nameOfBranch1);

	void setZoneIdBranch7(Long zoneIdBranch7);

	void setNormalizedPowerBranch2(Float normalizedPowerBranch2);

	void setZoneIdBranch1(Long zoneIdBranch1);

	void setNormalizedPowerBranch3(Float normalizedPowerBranch3);

	void setNormalizedPowerBranch4(Float normalizedPowerBranch4);

	void setNormalizedPowerBranch1(Float normalizedPowerBranch1);

	void setZoneIdBranch2(Long zoneIdBranch2);

	void setZoneIdBranch8(Long zoneIdBranch8);

	void setFacilityId(Long facilityId);

	void setNameOfBranch4(String nameOfBranch4);

	void setZoneIdMain(Long zoneIdMain);

	void setNameOfBranch6(String nameOfBranch6);

	void setNormalizedPowerMain(Float normalizedPowerMain);

	void setNameOfMain(String nameOfMain);

	void setNormalizedPowerBranch6(Float normalizedPowerBranch6);

	void setNormalizedPowerBranch7(Float normalizedPowerBranch7);

	void setNameOfBranch3(String nameOfBranch3);

	/**
	 * The single Date applies to all nine zone readings in the entry.
	 */
	void setDateTime(Date dateTime);

	void setNormalizedPowerBranch8(Float normalizedPowerBranch8);

	void setNormalizedPowerBranch5(Float normalizedPowerBranch5);

	void setZoneIdBranch5(Long zoneIdBranch5);

	void setZoneIdBranch3(Long zoneIdBranch3);

	void setNameOfBranch5(String nameOfBranch5);

	void setZoneIdBranch6(Long zoneIdBranch6);

}
