package com.solvolor.library.common.Model.Entity;

/**
 * Setters for the core customer record.
 */
public interface iCustomer extends iEntity {

	void setCustomerProdId(String customerProdId);

	void setResellerId(Long resellerId);

	void setAddress1(String address1);

	void setAddress2(String address2);

	void setCompany(String company);

	void setCreatedById(Long createdById);

}
