package com.solvolor.library.common.Model.Entity;

import model.TemperatureUnit;

/**
 * Setters for facility settings, contacts and location. setCoolString writes the value at the
 * given index.
 */
public interface iFacility extends iEntity {

	void setPostalCode(String postalCode);

	void setPrimaryContact(iContact primaryContact);

	void setAlternateContact(iContact alternateContact);

	void setCity(String city);

	void setReminderOn(int reminderOn);

	void setDefaultDimmerDropDown(int defaultDimmerDropDown);

	void setHoldSetupReqd(boolean holdSetupReqd);

	void setGuestEventUpdated(boolean guestEventUpdated);

	void setMaxGuestEvents(Integer maxGuestEvents);

	void setMarketId(Integer marketId);

	void setCustomerCode(String customerCode);

	void setAlternateContacts(int alternateContacts);

	void setFacilityName(String facilityName);

	void setDefaultSetPointHigh(Byte defaultSetPointHigh);

	void setDefaultSetPointLow(Byte defaultSetPointLow);

	void setFirstWeekday(String[] firstWeekday);

	void setNotificationKey(Integer notificationKey);

	void setDefaultRunTimeDurationHigh(Byte defaultRunTimeDurationHigh);

	void setDefaultRunTimeDurationLow(Byte defaultRunTimeDurationLow);

	void setSecondaryContact(iContact secondaryContact);

	void setLightingSceneId(Long lightingSceneId);

	void setFacilitySetupOnline(Boolean facilitySetupOnline);

	void setCuedEventWindow(int cuedEventWindow);

	void setTemperatureUnit(TemperatureUnit temperatureUnit);

	void setAddress2(String address2);

	void setFirstName(String firstName);

	void setSensorMode(int sensorMode);

	void setTimeZoneId(Long timeZoneId);

	void setHvacSingleToGmOnly(boolean hvacSingleToGmOnly);

	void setLng(Double lng);

	void setLat(Double lat);

	void setCompany(String company);

	void setWeekdayStartAndEndTimes(Integer[] weekdayStartAndEndTimes);

	void setAlternateFacilityId(Integer alternateFacilityId);

	void setHours(Double hours);

	void setHasPool(Boolean hasPool);

	void setHasPhoneCallDisable(Boolean hasPhoneCallDisable);

	void setSupportEmail(String supportEmail);

	void setNoGatewayHvac(Boolean noGatewayHvac);

	void setCoolString(int coolindex, String coolstring);

}
