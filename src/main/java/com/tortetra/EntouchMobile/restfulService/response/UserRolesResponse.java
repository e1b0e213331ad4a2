/*
 * Parses the user-role reply and, when the request succeeded and returned at least one item, saves
 * the first item's role flags as one mask into the user's settings. The parser fills a
 * UserRoleEntity through its boolean setters, each mapped to one BitFlags bit. The entity and the
 * response can both travel through a Parcel; the entity travels as one int holding its bitmask.
 * processResponse lets the superclass run first, because success and the item list come from it.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iUserRole;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.UserRoleResponse;
import com.tortetra.EntouchMobile.Utility.Settings;

import java.util.List;

import model.BitFlags;

/**
 * User roles response; a successful reply saves the user's role flags as one BitFlags into
 * Settings.User (read back through Settings.User.getUserRole).
 */
public class UserRolesResponse extends UserRoleResponse
{
	/**
	 * Holds the role flags as one BitFlags; each setter toggles a single bit. IsEnTouch360User is
	 * BIT_14 and IsEnterpriseUser BIT_5, the bits the screens test.
	 */
	public static class UserRoleEntity implements iUserRole
	{
		/**
		 * Rebuilds the entity from the single int written by writeToParcel.
		 */
		public static final Parcelable.Creator<UserRoleEntity> CREATOR = new Parcelable.Creator<UserRoleEntity>()
		{
			@Override
			public UserRoleEntity createFromParcel(Parcel source)
			{
				return new UserRoleEntity(source);
			}

			@Override
			public UserRoleEntity[] newArray(int size)
			{
				return new UserRoleEntity[size];
			}
		};

		public UserRoleEntity()
		{
		}

		protected UserRoleEntity(Parcel source)
		{
			// The int is narrowed back to a short, so a sign-extended mask returns intact: a mask
			// of 0x8000 is written as the int -32768 and cast back to the same 16 bits.
			this.roles = BitFlags.of((short)source.readInt());
		}

		/**
		 * Starts with no bits set, so any role the parser never sets reads as false.
		 */
		BitFlags roles = BitFlags.of((short)0);

		@Override
		public void setSuperAdmin(boolean value)
		{
			// Each setter hands one bit and its boolean to roles.setFlag. The bit numbers here
			// define what a saved mask means, so renumbering one changes how already stored roles
			// are read.
			this.roles.setFlag(BitFlags.BIT_0, value);
		}

		@Override
		public void setCanManagePartnerAccounts(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_1, value);
		}

		@Override
		public void setPremiumUser(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_2, value);
		}

		@Override
		public void setEnTouchAdmin(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_3, value);
		}

		@Override
		public void setCanAddEnTouchAdmin(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_4, value);
		}

		@Override
		public void setEnterpriseUser(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_5, value);
		}

		@Override
		public void setPartner(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_6, value);
		}

		@Override
		public void setCanAddFacilities(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_7, value);
		}

		@Override
		public void setCanAddAccounts(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_8, value);
		}

		@Override
		public void setCanAccessTechPortal(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_9, value);
		}

		@Override
		public void setCanAddPartnerUser(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_10, value);
		}

		@Override
		public void setCanAddPartnerAdmin(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_11, value);
		}

		@Override
		public void setEnTouch(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_12, value);
		}

		@Override
		public void setCanAddEnTouchUser(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_13, value);
		}

		@Override
		public void setEnTouch360User(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_14, value);
		}

		/**
		 * BitFlags keeps only bits 0 to 14, so this flag is not stored.
		 */
		@Override
		public void setCanAccessCommissioning(boolean value)
		{
			this.roles.setFlag(BitFlags.BIT_15, value);
		}

		@Override
		public int describeContents()
		{
			// No file descriptors are written, so there are no special contents to report.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// Written as one int so that the Parcel constructor can read it back with readInt; the
			// two must stay in step.
			dest.writeInt(this.roles.getBitmask());
		}
	}

	/**
	 * Lets Android rebuild this subclass, not the library's type, from a Parcel.
	 */
	public static final Parcelable.Creator<UserRolesResponse> CREATOR = new Creator<UserRolesResponse>()
	{
		@Override
		public UserRolesResponse createFromParcel(Parcel source)
		{
			return new UserRolesResponse(source);
		}

		@Override
		public UserRolesResponse[] newArray(int size)
		{
			return new UserRolesResponse[size];
		}
	};

	UserRolesResponse()
	{
		super();
	}

	protected UserRolesResponse(Parcel in)
	{
		super(in);
	}

	@Override
	public void processResponse(iRequest request, Context context) {
		super.processResponse(request, context);
		// A failed reply leaves the stored role untouched.
		if (!isSuccessful()) {
			return;
		}
		List<iUserRole> items = this.getItems();
		// An empty result leaves the stored role unchanged; only the first item is used.
		if (items.isEmpty()) {
			return;
		}
		// The cast relies on the parser having created UserRoleEntity items; the whole mask is
		// handed over in one call.
		Settings.User.setUserRole(context, ((UserRoleEntity)items.get(0)).roles);
	}
}
