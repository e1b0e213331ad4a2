/*
 * Write-only contract for a role's permission flags. Every parameter is a primitive boolean, so
 * each flag always holds an explicit true or false.
 */
package com.solvolor.library.common.Model.Entity;

public interface iFacilityRole extends iEntity {

	void setHasFullControl(boolean hasFullControl);

	void setOwner(boolean owner);

	void setCanUpdateSchedule(boolean canUpdateSchedule);

	void setCanManageSubUsers(boolean canManageSubUsers);

	void setCanUpdateSettings(boolean canUpdateSettings);

	void setCanAdjustTemps(boolean canAdjustTemps);

	void setCanManageDevices(boolean canManageDevices);

	void setCanInstall(boolean canInstall);

	void setCanDoPartnerInstall(boolean canDoPartnerInstall);

	void setCanAccessSetup(boolean canAccessSetup);

	void setCanView(boolean canView);

}
