/*
 * Write-only contract for partner branding and contact data: colors as Integer, logo and
 * stylesheet paths, URLs, admin users and an active flag.
 */
package com.solvolor.library.common.Model.Entity;

public interface iPartner extends iEntity {

	void setBgColor(Integer bgColor);

	void setSecondaryUrl(String secondaryUrl);

	void setName(String name);

	void setPrimaryUrl(String primaryUrl);

	void setImage(String image);

	void setEmail(String email);

	void setAdminUsers(String adminUsers);

	void setTextColor(Integer textColor);

	void setPhone(String phone);

	void setCompanyWebsite(String companyWebsite);

	/**
	 * adminUserId and active take primitives and cannot be null, unlike the Long id.
	 */
	void setAdminUserId(long adminUserId);

	void setId(Long id);

	void setActive(boolean active);

	void setLogoPathFilename(String logoPathFilename);

	void setLinkColor(Integer linkColor);

	void setLogoPathDirectory(String logoPathDirectory);

	void setStylesheetFilename(String stylesheetFilename);

}
