/*
 * Write-only contract for an alert: source names and ids, code, priority, status, description,
 * event times as Long values and acknowledgement flags. Every parameter is a reference type, so
 * implementations may receive null for any field.
 */
package com.solvolor.library.common.Model.Entity;

public interface iAlert extends iEntity {

	void setUnitName(String unitName);

	void setFacilityName(String facilityName);

	void setAlertCode(String alertCode);

	void setDescription(String description);

	void setAccountId(Long accountId);

	void setAlertPriority(String alertPriority);

	void setAlertStatus(Integer alertStatus);

	void setEventDateTime(Long eventDateTime);

	void setEventAssertedDateTime(Long eventAssertedDateTime);

	void setEventClearedDateTime(Long eventClearedDateTime);

	void setIsAcknowledged(Boolean isAcknowledged);

	void setId(Long id);

	void setDcId(Long dcId);

	void setRsmId(Long rsmId);

	void setRcLightingId(Long rcLightingId);

	void setFacilityId(Long facilityId);

	void setZoneId(Long zoneId);

	void setDefinitionDescription(String definitionDescription);

	void setIsActive(Boolean isActive);

}
