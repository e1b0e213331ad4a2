/*
 * Write-only contract for a facility: contacts, temperature scale with occupied and vacant
 * setpoints, pricing, address and coordinates, device counts, feature flags, and sensor category
 * and label data. Nested contacts use iContact, so they must be Parcelable as well.
 */
package com.solvolor.library.common.Model.Entity;

import model.TemperatureUnit;

/**
 * Setters for facility settings, contacts and location. setCategory writes the value at the
 * given index.
 */
public interface iFacility extends iEntity {

	void setContact(iContact contact);

	void setManager(iContact manager);

	void setInstaller(iContact installer);

	void setTempScale(TemperatureUnit tempScale);

	void setTimezone(Integer timezone);

	/**
	 * The four setpoints are Byte, so each must fit in -128 to 127.
	 */
	void setVacHeat(Byte vacHeat);

	void setOccHeat(Byte occHeat);

	void setVacCool(Byte vacCool);

	void setOccCool(Byte occCool);

	void setGasPrice(Double gasPrice);

	void setState(String state);

	void setAddress(String address);

	void setCity(String city);

	void setCountryCode(String countryCode);

	void setAddressLine2(String addressLine2);

	void setName(String name);

	void setPostalCode(String postalCode);

	void setId(Long id);

	void setLatitude(Double latitude);

	void setLongitude(Double longitude);

	void setAccountId(Long accountId);

	/**
	 * Setters with boolean or int parameters, such as this one and the zone, monitor, alert and
	 * gateway counts, cannot take null; the Boolean and Integer ones, such as the Rsm, Dc and
	 * RcLight counts, can.
	 */
	void setActive(boolean active);

	void setPhone(String phone);

	void setCategory(int category, String value);

	void setSensorCategoryTypes(Integer[] sensorCategoryTypes);

	void setSensorLabels(String[] sensorLabels);

	void setLightingType(int lightingType);

	void setEnergyMonitorCount(int energyMonitorCount);

	void setZoneCount(int zoneCount);

	void setEnergyMonitoringOnly(boolean energyMonitoringOnly);

	void setZoneGatewaysOnly(boolean zoneGatewaysOnly);

	void setHasPulseInput(Boolean hasPulseInput);

	void setHasEnTouch360Features(Boolean hasEnTouch360Features);

	void setAdvancedSchedulingEnabled(Boolean advancedSchedulingEnabled);

	void setRsmCount(Integer rsmCount);

	void setDcCount(Integer dcCount);

	void setRcLightCount(Integer rcLightCount);

	void setHasEnterpriseFeatures(Boolean hasEnterpriseFeatures);

	void setAlertCount(int alertCount);

	void setGatewayCount(int gatewayCount);

}
