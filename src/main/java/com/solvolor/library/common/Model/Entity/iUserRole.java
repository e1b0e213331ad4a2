/*
 * Setters for a user role's permission and account-type flags. Every one takes a primitive
 * boolean, so no flag can be passed as null. The interface adds only setters to what iEntity
 * declares.
 */
package com.solvolor.library.common.Model.Entity;

public interface iUserRole extends iEntity {
    void setSuperAdmin(boolean superAdmin);

    void setCanManagePartnerAccounts(boolean canManagePartnerAccounts);

    void setPremiumUser(boolean premiumUser);

    void setEnterpriseUser(boolean enterpriseUser);

    void setEnTouchAdmin(boolean enTouchAdmin);

    void setCanAddEnTouchAdmin(boolean canAddEnTouchAdmin);
    void setPartner(boolean partner);
    void setCanAddFacilities(boolean canAddFacilities);

    void setCanAddAccounts(boolean canAddAccounts);
    void setCanAccessTechPortal(boolean canAccessTechPortal);
    void setCanAddPartnerUser(boolean canAddPartnerUser);
    void setCanAddPartnerAdmin(boolean canAddPartnerAdmin);
    void setEnTouch(boolean enTouch);
    void setEnTouch360User(boolean enTouch360User);
    void setCanAddEnTouchUser(boolean canAddEnTouchUser);
    void setCanAccessCommissioning(boolean canAccessCommissioning);
}
