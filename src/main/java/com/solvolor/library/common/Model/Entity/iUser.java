package com.solvolor.library.common.Model.Entity;

import model.TemperatureUnit;

/**
 * Setters for a user's profile, credentials, passcode request and preferences. Both
 * setUserTempUnit and setTempUnit exist, with different types.
 */
public interface iUser extends iEntity {

	void setUserProdId(String userProdId);

	void setUserMaster(long userMaster);

	void setUserName(String userName);

	void setFirstName(String firstName);

	void setMiddleName(String middleName);

	void setLastName(String lastName);

	void setUserEmail(String userEmail);

	void setUserPassword(String userPassword);

	void setEnteredUserPassword(String enteredUserPassword);

	void setEnteredUserConfirmPassword(String enteredUserConfirmPassword);

	void setUserTimeoutPeriod(long userTimeoutPeriod);

	void setUserTempUnit(int userTempUnit);

	void setTempUnit(TemperatureUnit tempUnit);

	void setUserUnit(Integer userUnit);

	void setSecureCode(String secureCode);

	void setSendWelcome(boolean sendWelcome);

	void setSecurityQuestionId(Long securityQuestionId);

	void setSecureAnswer(String secureAnswer);

	void setAuthId(String authId);

	void setCustomerId(Long customerId);

	void setFacilityId(Long facilityId);

	void setUserLevelId(Long userLevelId);

	void setTraining(String training);

	void setAccessLevel(String accessLevel);

	void setAvailablePinCodes(String availablePinCodes);

	void setAdminSecureCode(String adminSecureCode);

	void setRoleId(Long roleId);

	void setDefaultLightFaceplateBasicId(Long defaultLightFaceplateBasicId);

	void setPasscodeRequestCode(String passcodeRequestCode);

	void setPasscodeRequestId(Long passcodeRequestId);

	void setPasscodeRequestTimeStamp(Double passcodeRequestTimeStamp);

	void setPasscodeRequestStatus(Long passcodeRequestStatus);

	void setUserSettings(Long userSettings);

	void setUseRemoteDimmer(boolean useRemoteDimmer);

	void setPinRequired(boolean pinRequired);

	void setDefaultHvacId(Long defaultHvacId);

	void setNewPassword(String newPassword);

	void setConfirmNewPassword(String confirmNewPassword);

	void setResellerId(Integer resellerId);

	void setPreferredFacilityId(Long preferredFacilityId);

	void setSecQuestionId(Long secQuestionId);

	void setOrgProId(String orgProId);

	void setHash(String hash);

}
