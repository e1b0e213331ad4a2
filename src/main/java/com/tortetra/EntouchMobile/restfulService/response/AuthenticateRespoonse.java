/*
 * Stores the signed-in user's profile after a successful authentication Create. processResponse
 * runs the base handling, takes the first returned AuthenticationEntity and copies each of its
 * fields into Settings.User, starting with the session key. The entity keeps the values in private
 * fields rather than a values map. It normalizes two of them as they arrive: the user group is
 * narrowed to a byte and the state is upper-cased.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iAuthenticate;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.AuthenticationResponse;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.List;
import java.util.Locale;

import model.Countries;

public class AuthenticateRespoonse extends AuthenticationResponse {
	AuthenticateRespoonse() { }

	protected AuthenticateRespoonse(Parcel in) {
        super(in);
	}

	@Override
	public void processResponse(iRequest request,Context context) {
		super.processResponse(request, context);

		if (!isSuccessful())
			return;

		if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create) {
			List<? extends iAuthenticate> items = this.getItems();
			// An empty result leaves every stored setting as it was. When several items come back,
			// only the first is used.
			if (items.size() == 0)
				return;

			AuthenticationEntity entity = (AuthenticationEntity)items.get(0);

			Settings.User.setSessionKey(context, entity.sessionKey);

			Settings.User.setEmail(context, entity.email);
			Settings.User.setPhoneNumber(context, entity.phoneNumber);
			Settings.User.setAdminPartnerId(context, entity.adminPartnerId);
			Settings.User.setPartnerId(context, entity.partnerId);
			Settings.User.setUserGroup(context, entity.userGroup);
			Settings.User.setFirstName(context, entity.firstName);
			Settings.User.setLastName(context, entity.lastName);
			Settings.User.setCompany(context, entity.company);
			// The country is saved as whatever Countries.toCode returns for the received value,
			// not as the raw string.
			Settings.User.setCountry(context, Countries.toCode(entity.country));
			Settings.User.setAddress(context, entity.address);
			Settings.User.setCity(context, entity.city);
			Settings.User.setState(context, entity.state);
			Settings.User.setZipCode(context, entity.zipCode);
			// id is a primitive, so if setId was never called this stores 0.
			Settings.User.setId(context, entity.id);
		}
	}

	public static final Parcelable.Creator<AuthenticateRespoonse> CREATOR = new Parcelable.Creator<AuthenticateRespoonse>() {
		public AuthenticateRespoonse createFromParcel(Parcel in) {
			return new AuthenticateRespoonse(in);
		}

		public AuthenticateRespoonse[] newArray(int size) {
			return new AuthenticateRespoonse[size];
		}
	};

	static class AuthenticationEntity extends EntityBase implements iAuthenticate {
		private String sessionKey;

		private String address;
		private String zipCode;
		private String country;
		private String city;
		private String state;
		private String email;
		private String phoneNumber;
		private Long adminPartnerId;
		private Long partnerId;
		private Byte userGroup;
		private String firstName;
		private String lastName;
		private String company;
		private long id;

		@Override
		public void setUserGroup(Long val) {
            // The cast keeps only the low eight bits: 3 stays 3, but 300 becomes 44. A null group
            // stays null.
            userGroup = (val == null) ? null : (byte)val.longValue();
		}

		@Override
		public void setAdminForPartnerId(Long val) {
            // Stored in adminPartnerId, which processResponse passes to
            // Settings.User.setAdminPartnerId.
            adminPartnerId = val;
		}

		@Override
		public void setPartnerId(Long val) {
            partnerId = val;
		}

		@Override
		public void setId(long id) {
			this.id = id;
		}

		@Override
		public void setCountryCode(String country) {
            this.country = country;
		}

		@Override
		public void setCompany(String company) {
            this.company = company;
		}

		@Override
		public void setStateOrProvince(String state) {
            // Locale.US keeps the result independent of the device locale, so tx becomes TX on
            // every device.
            this.state = (state != null) ? state.toUpperCase(Locale.US) : null;
		}

		@Override
		public void setCity(String city) {
            this.city = city;
		}

		@Override
		public void setLastName(String lastName) {
            this.lastName = lastName;
		}

		@Override
		public void setFirstName(String firstName) {
            this.firstName = firstName;
		}

		@Override
		public void setPhoneNumber(String phone) {
            phoneNumber = phone;
		}

		@Override
		public void setEmail(String email) {
            this.email = email;
		}

		@Override
		public void setFacilityCount(Integer facilityCount) {
		}

		@Override
		public void setStreetAddress(String address) {
            this.address = address;
		}

		@Override
		public void setPostalCode(String zipCode) {
            this.zipCode = zipCode;
		}

		@Override
		public void setSecurityToken(String sessionKey) {
            // The security token becomes the session key, which processResponse saves first.
            this.sessionKey = sessionKey;
		}
	}
}
