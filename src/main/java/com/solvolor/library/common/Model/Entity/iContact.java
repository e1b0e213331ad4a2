package com.solvolor.library.common.Model.Entity;

/**
 * Setters for a contact, which iFacility uses for its primary, secondary and alternate contacts.
 */
public interface iContact extends iEntity {

	void setCustomerId(Integer customerId);

	void setCompany(String company);

	void setAddress1(String address1);

	void setAddress2(String address2);

	void setCity(String city);

	void setStateProvinceId(String stateProvinceId);

	void setPostalCode(String postalCode);

	void setPhone(String phone);

	void setName(String name);

	void setFirstName(String firstName);

	void setLastName(String lastName);

	void setEmailAddress(String emailAddress);

}
