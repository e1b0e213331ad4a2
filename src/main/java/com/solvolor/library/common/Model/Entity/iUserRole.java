package com.solvolor.library.common.Model.Entity;

/**
 * Each capability is a plain boolean, so a role always carries an explicit true or false for every
 * permission and never an unset state.
 */
public interface iUserRole extends iEntity {
    void setAllowReports(boolean allowReports);

    void setAllowExport(boolean allowExport);

    void setCanLogin(boolean canLogin);

    void setCanManageUsers(boolean canManageUsers);

    void setCanEditZones(boolean canEditZones);

    void setCanViewLogs(boolean canViewLogs);
    void setCanControl(boolean canControl);
    void setCanSchedule(boolean canSchedule);

    void setActive(boolean active);
    void setLocked(boolean locked);
    void setEnabled(boolean enabled);
    void setCanAlarm(boolean canAlarm);
    void setCanArm(boolean canArm);
    void setCanOverride(boolean canOverride);
    void setCanConfigure(boolean canConfigure);
    void setCanDelete(boolean canDelete);
}
