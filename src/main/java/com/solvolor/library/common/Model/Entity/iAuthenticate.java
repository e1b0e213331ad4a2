/*
 * Write-only contract holding a security token together with user profile, address and partner
 * fields.
 */
package com.solvolor.library.common.Model.Entity;

public interface iAuthenticate extends iEntity {

	void setSecurityToken(String securityToken);

	void setStreetAddress(String streetAddress);

	void setStateOrProvince(String stateOrProvince);

	void setCity(String city);

	void setUserGroup(Long userGroup);

	void setPostalCode(String postalCode);

	void setFacilityCount(Integer facilityCount);

	void setCountryCode(String countryCode);

	void setPartnerId(Long partnerId);

	void setCompany(String company);

	void setPhoneNumber(String phoneNumber);

	void setFirstName(String firstName);

	void setLastName(String lastName);

	void setAdminForPartnerId(Long adminForPartnerId);

	void setEmail(String email);

	/**
	 * Takes a primitive long, so passing a null Long unboxes and throws NullPointerException.
	 */
	void setId(long id);
}
