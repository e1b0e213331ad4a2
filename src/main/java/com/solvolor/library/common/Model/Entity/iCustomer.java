package com.solvolor.library.common.Model.Entity;

/**
 * Setters for the core customer record.
 */
public interface iCustomer extends iEntity {

	void setEmail(String email);

	void setSiteId(Long siteId);

	void setAddress(String address);

	void setLastName(String lastName);

	void setPhone(String phone);

	void setCustomerId(Long customerId);

}
