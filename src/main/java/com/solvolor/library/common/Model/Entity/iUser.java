/*
 * Every setter takes a reference type, so each field can be cleared with null. Times such as
 * creation, registration, last update, last login and reset expiry are Long values, not Date
 * objects. The account fields are held by Long ids for partner, admin partner, installer, user
 * group and last facility.
 */
package com.solvolor.library.common.Model.Entity;

import model.TemperatureUnit;

/**
 * Setters for a user's profile, account, alarm contacts and preferences.
 */
public interface iUser extends iEntity {

	void setId(Long id);

	void setSecurityToken(String securityToken);

	void setAdminGroup(Long adminGroup);

	void setUserGroup(Long userGroup);

	void setLastFacilityId(Long lastFacilityId);

	void setCreatedOn(Long createdOn);

	void setRegisteredOn(Long registeredOn);

	void setLastUpdate(Long lastUpdate);

	void setLastLogged(Long lastLogged);

	void setEmail(String email);

	void setFirstName(String firstName);

	void setLastName(String lastName);

	void setCompany(String company);

	void setStreetAddress(String streetAddress);

	void setStateOrProvince(String stateOrProvince);

	void setCity(String city);

	void setPhoneNumber(String phoneNumber);

	void setSecondEmail(String secondEmail);

	void setSuperAdmin(Boolean superAdmin);

	void setPartnerId(Long partnerId);

	void setDemo(Boolean demo);

	void setPartnerDetails(String partnerDetails);

	void setImgPath(String imgPath);

	void setLargePicture(String largePicture);

	void setSmallPicture(String smallPicture);

	void setAdminFolder(String adminFolder);

	/**
	 * Password reset state spans three setters: the code, a Long expiry and an Integer attempt
	 * count.
	 */
	void setPasswordResetCode(String passwordResetCode);

	void setPasswordResetExpiry(Long passwordResetExpiry);

	void setPasswordResetAttempts(Integer passwordResetAttempts);

	/**
	 * Alarm text and email each have a target and a status, but the text status is a String while
	 * the email status is a Long.
	 */
	void setAlarmTextNumber(String alarmTextNumber);

	void setAlarmTextStatus(String alarmTextStatus);

	void setAlarmEmailAddress(String alarmEmailAddress);

	void setAlarmEmailStatus(Long alarmEmailStatus);

	/**
	 * A Byte rather than Boolean, so it accepts any value from -128 to 127.
	 */
	void setIgnoreVersionNew(Byte ignoreVersionNew);

	void setTempScale(TemperatureUnit tempScale);

	void setPostalCode(String postalCode);

	void setCountryCode(String countryCode);

	void setFacilityCount(Integer facilityCount);

	void setScheduleDefault(Integer scheduleDefault);

	void setShowHelp(Boolean showHelp);

	void setZendeskUserId(Long zendeskUserId);

	void setAdminForPartnerId(Long adminForPartnerId);

	void setInstallerId(Long installerId);

}
