/*
 * Write-only contract for a contact: personal and full name, title, postal address, phone, email,
 * website and an Integer alert value, all nullable.
 */
package com.solvolor.library.common.Model.Entity;

public interface iContact extends iEntity {

	void setAlert(Integer alert);

	void setTitle(String title);

	void setAddress(String address);

	void setWebsite(String website);

	void setCity(String city);

	void setState(String state);

	void setPostalCode(String postalCode);

	void setPhone(String phone);

	void setName(String name);

	void setFirstName(String firstName);

	void setLastName(String lastName);

	void setEmail(String email);

}
