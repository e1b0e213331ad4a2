/*
 * Reads a facility's permission flags into one FacilityRole bitmask and stores that mask on the
 * matching facility row. FacilityRoleEntity maps each boolean setter to one role flag and parcels
 * the mask as a serialized FacilityRole. processResponse writes the mask only for successful
 * Retrieve requests.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iFacilityRole;
import com.solvolor.library.common.Restful.Request.FacilityRoleRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.FacilityRoleResponse;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;

import java.util.List;

import model.FacilityRole;

public class FacilityRolesResponse extends FacilityRoleResponse
{
	public static class FacilityRoleEntity implements iFacilityRole
	{
		public static final Parcelable.Creator<FacilityRoleEntity> CREATOR = new Parcelable.Creator<FacilityRoleEntity>()
		{
			@Override
			public FacilityRoleEntity createFromParcel(Parcel source)
			{
				return new FacilityRoleEntity(source);
			}

			@Override
			public FacilityRoleEntity[] newArray(int size)
			{
				return new FacilityRoleEntity[size];
			}
		};

		public FacilityRoleEntity()
		{
		}

		protected FacilityRoleEntity(Parcel source)
		{
			// Reads the role object written by writeToParcel; the two must stay in step.
			this.roles = (FacilityRole)source.readSerializable();
		}

		/**
		 * Starts from the default bitmask, so flags that no setter touches keep their default
		 * state.
		 */
		FacilityRole roles = FacilityRole.fromCode(FacilityRole.DEFAULT.getBitmask());

		@Override
		public void setHasFullControl(boolean value)
		{
			this.roles.setFlag(FacilityRole.ADMINISTRATOR, value);
		}

		@Override
		public void setOwner(boolean value)
		{
			this.roles.setFlag(FacilityRole.OWNER, value);
		}

		@Override
		public void setCanUpdateSchedule(boolean value)
		{
			this.roles.setFlag(FacilityRole.EDIT_SCHEDULES, value);
		}

		@Override
		public void setCanManageSubUsers(boolean value)
		{
			this.roles.setFlag(FacilityRole.EDIT_USERS, value);
		}

		@Override
		public void setCanUpdateSettings(boolean value)
		{
			// The settings permission is recorded as the MANAGER flag.
			this.roles.setFlag(FacilityRole.MANAGER, value);
		}

		@Override
		public void setCanAdjustTemps(boolean value)
		{
			this.roles.setFlag(FacilityRole.OVERRIDE_SETPOINTS, value);
		}

		@Override
		public void setCanManageDevices(boolean value)
		{
			this.roles.setFlag(FacilityRole.MANAGE_DEVICES, value);
		}

		@Override
		public void setCanInstall(boolean value)
		{
			this.roles.setFlag(FacilityRole.TECHNICIAN, value);
		}

		@Override
		public void setCanDoPartnerInstall(boolean value)
		{
			this.roles.setFlag(FacilityRole.PARTNER_INSTALL, value);
		}

		@Override
		public void setCanAccessSetup(boolean value)
		{
			this.roles.setFlag(FacilityRole.EDIT_FACILITY, value);
		}

		@Override
		public void setCanView(boolean value)
		{
			this.roles.setFlag(FacilityRole.VIEW_FACILITY, value);
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// Writes the whole FacilityRole object with Java serialization.
			dest.writeSerializable(this.roles);
		}
	}

	public static final Parcelable.Creator<FacilityRolesResponse> CREATOR = new Creator<FacilityRolesResponse>()
	{
		@Override
		public FacilityRolesResponse createFromParcel(Parcel source)
		{
			return new FacilityRolesResponse(source);
		}

		@Override
		public FacilityRolesResponse[] newArray(int size)
		{
			return new FacilityRolesResponse[size];
		}
	};

	FacilityRolesResponse()
	{
		super();
	}

	protected FacilityRolesResponse(Parcel in)
	{
		super(in);
	}

	@Override
	public void processResponse(iRequest request, Context context) {
		super.processResponse(request, context);
		// Failed responses leave the facility table unchanged.
		if (!isSuccessful()) {
			return;
		}
		// Other request methods store nothing here.
		if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve) {
			// store the role bitmask on the requested facility
			List<iFacilityRole> items = this.getItems();
			// An empty item list writes nothing, so the stored Roles value stays as it was.
			if (items.isEmpty()) {
				return;
			}
			ContentValues values = new ContentValues(1);
			// Only the first item's mask is stored; any further items are ignored.
			values.put("Roles", ((FacilityRoleEntity)items.get(0)).roles.getBitmask());
			FacilityRoleRequest.Retrieve roleReq = (FacilityRoleRequest.Retrieve)request;
			// Updates only the Roles column of the facility row whose _id equals the request's
			// facility role id.
			TableQuery.forTable(EntouchContract.FacilityTable.class).where("_id = ?", roleReq.getFacilityRoleId()).update(context, values);
		}
	}
}
