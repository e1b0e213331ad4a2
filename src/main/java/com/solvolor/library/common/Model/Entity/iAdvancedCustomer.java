package com.solvolor.library.common.Model.Entity;

/**
 * Setters for the extended customer record. Every entity extends iEntity and so must also be
 * Parcelable.
 */
public interface iAdvancedCustomer extends iEntity {

	void setCity(String city);

	void setPrimaryPhone(String primaryPhone);

	void setTimeZoneId(Long timeZoneId);

	void setAlternatePhone(String alternatePhone);

	void setSecondaryPhone(String secondaryPhone);

	void setSupportPhone(String supportPhone);

	void setCompany(String company);

	void setEmailAddress(String emailAddress);

	void setAlternateEmailAddress(String alternateEmailAddress);

	void setPostalCode(String postalCode);

	void setStateProvinceId(String stateProvinceId);

	void setAddress1(String address1);

	void setAddress2(String address2);

	void setAddress3(String address3);

	void setInfoEmailAddress(String infoEmailAddress);

	void setSupportEmailAddress(String supportEmailAddress);

	void setWebsite(String website);



}
