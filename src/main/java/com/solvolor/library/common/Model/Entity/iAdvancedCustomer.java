/*
 * Write-only contract for a customer record: address fields, a name and customer label, and three
 * numbered contact slots each set as name, title and phone. Through iEntity, implementations must
 * also be Parcelable.
 */
package com.solvolor.library.common.Model.Entity;

public interface iAdvancedCustomer extends iEntity {

	void setCity(String city);

	void setContact1Phone(String contact1Phone);

	void setId(Long id);

	void setContact2Phone(String contact2Phone);

	void setContact3Phone(String contact3Phone);

	void setZip(String zip);

	void setCustomer(String customer);

	void setName(String name);

	void setContact1Name(String contact1Name);

	void setContact2Name(String contact2Name);

	void setState(String state);

	void setStreet1(String street1);

	void setStreet2(String street2);

	void setContact3Name(String contact3Name);

	void setContact1Title(String contact1Title);

	void setContact2Title(String contact2Title);

	void setContact3Title(String contact3Title);



}
