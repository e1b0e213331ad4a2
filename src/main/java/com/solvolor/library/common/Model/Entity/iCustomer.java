/*
 * Write-only contract for a customer's name, company, email, customer id and priority group.
 */
package com.solvolor.library.common.Model.Entity;

public interface iCustomer extends iEntity {

	void setEmail(String email);

	void setPriorityGroup(Long priorityGroup);

	void setFirstName(String firstName);

	void setLastName(String lastName);

	void setCompany(String company);

	void setCustomerId(Long customerId);

}
