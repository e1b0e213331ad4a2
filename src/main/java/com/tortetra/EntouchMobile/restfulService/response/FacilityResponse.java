/*
 * Turns a parsed facility list into rows for the app's facility and contact tables. FacilityEntity
 * and ContactEntity act as setter targets that store each value in their inherited values map
 * under a table column name, with the three contacts kept as separate references on the facility.
 * After the superclass has processed the response, processResponse keeps only successful responses
 * whose record id is null or matches the signed-in user. It then builds one row list per table,
 * chooses a clean-up filter from the request type, and bulk-inserts facilities first and contacts
 * second.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iContact;
import com.solvolor.library.common.Model.Entity.iFacility;
import com.solvolor.library.common.Restful.Request.EntouchRequestBase;
import com.solvolor.library.common.Restful.Request.FacilityRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.LinkedList;
import java.util.List;

import model.TemperatureUnit;

public class FacilityResponse extends com.solvolor.library.common.Restful.Response.FacilityResponse
{
	/**
	 * Facility columns live in the inherited values map; the three contact references are merged
	 * into the contact table only in processResponse.
	 */
	static class FacilityEntity extends EntityBase implements iFacility
	{
		public ContactEntity primaryContact;
		public ContactEntity secondaryContact;
		public ContactEntity tertiaryContact;

		@Override
		public void setContact(iContact primaryContact)
		{
			// Tags the contact with type 1; the manager gets 2 and the installer 3, and
			// processResponse packs this type into the contact row's key. The cast means only
			// ContactEntity instances are accepted.
			if (primaryContact != null) {
				((ContactEntity)primaryContact).values.put("ContactType", Integer.valueOf(1));
			}
			this.primaryContact = (ContactEntity)primaryContact;
		}

		@Override
		public void setManager(iContact secondaryContact)
		{
			if (secondaryContact != null) {
				((ContactEntity)secondaryContact).values.put("ContactType", Integer.valueOf(2));
			}
			this.secondaryContact = (ContactEntity)secondaryContact;
		}

		@Override
		public void setInstaller(iContact tertiaryContact)
		{
			if (tertiaryContact != null) {
				((ContactEntity)tertiaryContact).values.put("ContactType", Integer.valueOf(3));
			}
			this.tertiaryContact = (ContactEntity)tertiaryContact;
		}

		@Override
		public void setTempScale(TemperatureUnit tempScale)
		{
			if (tempScale != null) {
				// Stores the unit's code as a Byte, the same form the Update branch of
				// processResponse writes; a null unit leaves TempScale unset.
				this.values.put("TempScale", Byte.valueOf(tempScale.code));
			}
		}

		@Override
		public void setTimezone(Integer value)
		{
			// Unlike setTempScale, this and the following plain setters put null as an explicit
			// null column value.
			this.values.put("TimeZone", value);
		}

		@Override
		public void setVacHeat(Byte value)
		{
			this.values.put("VacHeat", value);
		}

		@Override
		public void setOccHeat(Byte value)
		{
			this.values.put("OccHeat", value);
		}

		@Override
		public void setVacCool(Byte value)
		{
			this.values.put("VacCool", value);
		}

		@Override
		public void setOccCool(Byte value)
		{
			this.values.put("OccCool", value);
		}

		@Override
		public void setGasPrice(Double overdraw)
		{
		}

		@Override
		public void setState(String value)
		{
			this.values.put("State", value);
		}

		@Override
		public void setAddress(String value)
		{
			this.values.put("AddressLine1", value);
		}

		@Override
		public void setCity(String value)
		{
			this.values.put("City", value);
		}

		@Override
		public void setCountryCode(String value)
		{
			this.values.put("Country", value);
		}

		@Override
		public void setAddressLine2(String value)
		{
			this.values.put("AddressLine2", value);
		}

		@Override
		public void setName(String value)
		{
			this.values.put("Name", value);
		}

		@Override
		public void setPostalCode(String value)
		{
			this.values.put("Zipcode", value);
		}

		@Override
		public void setId(Long facilityId)
		{
			this.values.put("_id", facilityId);
		}

		@Override
		public void setLatitude(Double value)
		{
			this.values.put("Latitude", value);
		}

		@Override
		public void setLongitude(Double value)
		{
			this.values.put("Longitude", value);
		}

		@Override
		public void setAccountId(Long value)
		{
			this.values.put("OwnerAccountId", value);
		}

		@Override
		public void setActive(boolean active)
		{
			this.values.put("IsActive", active);
		}

		@Override
		public void setPhone(String value)
		{
		}

		@Override
		public void setCategory(int category, String value)
		{
			// Only categories 1 to 7 are stored; any other number is ignored.
			switch (category) {
				case 1:
					this.values.put("Category1", value);
					break;
				case 2:
					this.values.put("Category2", value);
					break;
				case 3:
					this.values.put("Category3", value);
					break;
				case 4:
					this.values.put("Category4", value);
					break;
				case 5:
					this.values.put("Category5", value);
					break;
				case 6:
					this.values.put("Category6", value);
					break;
				case 7:
					this.values.put("Category7", value);
					break;
			}
		}

		@Override
		public void setSensorCategoryTypes(Integer[] value)
		{
			String[] columns = new String[]{ "SensorCategoryId1", "SensorCategoryId2",
					"SensorCategoryId3", "SensorCategoryId4",
					"SensorCategoryId5" };
			// A null array becomes five nulls, clearing all five columns; a longer array is cut to
			// five, and a shorter one leaves the later columns unset. For {7, 9},
			// SensorCategoryId1 is 7, SensorCategoryId2 is 9 and the other three are untouched.
			if (value == null) {
				value = new Integer[5];
			}
			for (int i = 0; i < Math.min(5, value.length); ++i) {
				this.values.put(columns[i], value[i]);
			}
		}

		@Override
		public void setSensorLabels(String[] value)
		{
			String[] columns = new String[]{ "SensorLabel1", "SensorLabel2",
					"SensorLabel3", "SensorLabel4",
					"SensorLabel5" };
			if (value == null) {
				value = new String[5];
			}
			// HasInternalSensors starts at 0 and becomes 1 when any of the first five labels is
			// non-empty: {"", "Temp"} yields 1, while a null array yields 0.
			this.values.put("HasInternalSensors", (byte)0);
			for (int i = 0; i < Math.min(5, value.length); ++i) {
				this.values.put(columns[i], value[i]);
				if (value[i] != null && value[i].length() > 0) {
					this.values.put("HasInternalSensors", (byte)1);
				}
			}
		}

		@Override
		public void setLightingType(int count)
		{
		}

		@Override
		public void setEnergyMonitorCount(int count)
		{
			this.values.put("EnergyMonitorCount", count);
		}

		@Override
		public void setZoneCount(int count)
		{
			this.values.put("ZoneCount", count);
		}

		@Override
		public void setEnergyMonitoringOnly(boolean bool)
		{
			this.values.put("EnergyMonitorOnly", bool);
		}

		@Override
		public void setZoneGatewaysOnly(boolean isOnlyZoneGateway)
		{
			this.values.put("ZoneGatewaysOnly", isOnlyZoneGateway);
		}

		@Override
		public void setHasPulseInput(Boolean enabled)
		{
			this.values.put("HasPulseInput", enabled);
		}

		@Override
		public void setHasEnTouch360Features(Boolean enabled)
		{
			this.values.put("HasEnTouch360Features", enabled);
		}

		@Override
		public void setAdvancedSchedulingEnabled(Boolean enabled)
		{
			this.values.put("AdvancedScheduleEnabled", enabled);
		}

		@Override
		public void setRsmCount(Integer value)
		{
			this.values.put("rsmCount", value);
		}

		@Override
		public void setDcCount(Integer value)
		{
			this.values.put("dcCount", value);
		}

		@Override
		public void setRcLightCount(Integer value)
		{
			this.values.put("rcLightCount", value);
		}

		@Override
		public void setHasEnterpriseFeatures(Boolean enabled)
		{
			this.values.put("HasEnterpriseFeatures", enabled);
		}

		@Override
		public void setAlertCount(int count)
		{
			this.values.put("AlertCount", count);
		}

		@Override
		public void setGatewayCount(int count)
		{
			this.values.put("GatewayCount", count);
		}
	}

	/**
	 * Only fills contact columns; ContactType comes from FacilityEntity, and FacilityId,
	 * FacilityOwnerAccountId and _id are added in processResponse.
	 */
	static class ContactEntity extends EntityBase implements iContact
	{
		@Override
		public void setName(String value)
		{
			this.values.put("Name", value);
		}

		@Override
		public void setLastName(String value)
		{
			this.values.put("LastName", value);
		}

		@Override
		public void setFirstName(String value)
		{
			this.values.put("FirstName", value);
		}

		@Override
		public void setAlert(Integer value)
		{
			this.values.put("AlertType", value);
		}

		@Override
		public void setAddress(String value)
		{
			this.values.put("Address", value);
		}

		@Override
		public void setCity(String value)
		{
			this.values.put("City", value);
		}

		@Override
		public void setState(String value)
		{
			this.values.put("State", value);
		}

		@Override
		public void setPostalCode(String value)
		{
			this.values.put("Postalcode", value);
		}

		@Override
		public void setEmail(String value)
		{
			this.values.put("Email", value);
		}

		@Override
		public void setPhone(String value)
		{
			this.values.put("PhoneNumber", value);
		}

		@Override
		public void setTitle(String value)
		{
			this.values.put("Title", value);
		}

		@Override
		public void setWebsite(String value)
		{
			this.values.put("Website", value);
		}
	}

	/**
	 * Rebuilds the response through the protected Parcel constructor, so all parcel reads happen
	 * in the library superclass.
	 */
	public static final Parcelable.Creator<FacilityResponse> CREATOR = new Creator<FacilityResponse>()
	{
		@Override
		public FacilityResponse createFromParcel(Parcel source)
		{
			return new FacilityResponse(source);
		}

		@Override
		public FacilityResponse[] newArray(int size)
		{
			return new FacilityResponse[size];
		}
	};

	FacilityResponse()
	{
		super();
	}

	protected FacilityResponse(Parcel in)
	{
		super(in);
	}

	@Override
	public void processResponse(iRequest request, Context context)
	{
		super.processResponse(request, context);

		// A null record id passes the user check below, so such responses are still stored.
		Long id = ((EntouchRequestBase)request).getRecordId();
		// The user id both gates storage and is written into every facility row as _CurrentUserId.
		long uid = Settings.User.getId(context);

		// only store results of successful requests made for the current user
		if (!this.isSuccessful() || (id != null && id.longValue() != uid)) {
			return;
		}

		List<ContentValues> facilities = new LinkedList<>();
		List<ContentValues> contacts = new LinkedList<>();
		String facilityFilter, contactFilter;
		// For an update, the request's own non-null fields are written as an extra facility row
		// next to any returned items, and no clean-up filter is passed.
		if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update) {
			FacilityRequest.Update updateRequest = (FacilityRequest.Update)request;
			ContentValues item = new ContentValues();
			item.put("_id", updateRequest.getFacilityId());
			item.put("_CurrentUserId", uid);
			// The row is added before it is filled; this works because the list holds the same
			// ContentValues object that the puts below change.
			facilities.add(item);
			if (updateRequest.getName() != null) {
				item.put("Name", updateRequest.getName());
			}
			if (updateRequest.getTimezone() != null) {
				item.put("TimeZone", updateRequest.getTimezone());
			}

			if (updateRequest.getAddress() != null) {
				item.put("AddressLine1", updateRequest.getAddress());
			}
			if (updateRequest.getCity() != null) {
				item.put("City", updateRequest.getCity());
			}
			if (updateRequest.getCountryCode() != null) {
				item.put("Country", updateRequest.getCountryCode());
			}
			if (updateRequest.getStateOrProvince() != null) {
				item.put("State", updateRequest.getStateOrProvince());
			}
			if (updateRequest.getPostalCode() != null) {
				item.put("Zipcode", updateRequest.getPostalCode());
			}
			if (updateRequest.getTempScale() != null) {
				item.put("TempScale", Byte.valueOf(updateRequest.getTempScale().code));
			}

			facilityFilter = null;
			contactFilter = facilityFilter;
		} else if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Search) {
			// A search without an account id uses the match-all filter "1=1"; with account id 42
			// the filters become "OwnerAccountId = 42" and "FacilityOwnerAccountId = 42".
			Long accountId = ((FacilityRequest.Search)request).getAccountId();
			if (accountId == null) {
				facilityFilter = "1=1";
				contactFilter = facilityFilter;
			} else {
				facilityFilter = "OwnerAccountId = " + accountId.toString();
				contactFilter = "FacilityOwnerAccountId = " + accountId.toString();
			}
		} else {
			// Other request methods pass no clean-up filter either.
			facilityFilter = null;
			contactFilter = null;
		}
		for (iFacility revision : this.getItems()) {
			// Every item is cast to FacilityEntity, so the response's items must have been built
			// through this class.
			FacilityEntity fac = (FacilityEntity)revision;
			fac.values.put("_CurrentUserId", uid);
			facilities.add(fac.values);
			// Unboxing to long requires each facility to carry an _id; the owner account id below
			// may be null.
			long facId = fac.values.getAsLong("_id");
			Long ownerId = fac.values.getAsLong("OwnerAccountId");
			// loop contacts
			for (ContactEntity con : new ContactEntity[]{ fac.primaryContact, fac.secondaryContact, fac.tertiaryContact }) {
				if (con != null && con.values != null) {
					con.values.put("FacilityOwnerAccountId", ownerId);
					con.values.put("FacilityId", facId);
					// The key packs the facility id with ContactType, so one facility yields up to
					// three contact rows that differ by type.
					con.values.put("_id", EntouchContract.ContactTable.packKey(facId, con.values.getAsByte("ContactType")));
					contacts.add(con.values);
				}
			}
		}

		// Contacts are written only after a non-negative facility insert result and only when at
		// least one contact was collected, so an empty contact list leaves the contact table
		// untouched.
		if (TableQuery.forTable(EntouchContract.FacilityTable.class).bulkInsertWithCleanUp(context, facilities, facilityFilter) >= 0 && !contacts.isEmpty()) {
			TableQuery.forTable(EntouchContract.ContactTable.class).bulkInsertWithCleanUp(context, contacts, contactFilter);
		}
	}
}
