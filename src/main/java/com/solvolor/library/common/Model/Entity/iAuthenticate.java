package com.solvolor.library.common.Model.Entity;

/**
 * Setters for the session and identity data of an authenticated user.
 */
public interface iAuthenticate extends iEntity {

	void setUserName(String userName);

	void setDomain(String domain);

	void setDisplayName(String displayName);

	void setSessionCode(String sessionCode);

	void setUserId(Long userId);

	void setUserProdId(String userProdId);

	void setOrgId(int orgId);

	void setOrgProdId(String orgProdId);

	void setFacilityId(Long facilityId);

	void setFacilityProdId(String facilityProdId);

	void setFacilityName(String facilityName);

	void setFirstName(String firstName);

	void setLastName(String lastName);

	void setCustomerId(Long customerId);

	void setCustomerCode(String customerCode);

	void setTimeoutPeriod(long timeoutPeriod);
}
