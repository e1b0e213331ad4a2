/*
 * Builds a single Retrieve request for one facility role, addressed as rest/facility-roles/<id>.
 * The id is passed as text to the base constructor, and getFacilityRoleId parses it back from the
 * first path segment. No values are set, so the URL carries only the token query parameter.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class FacilityRoleRequest extends EntouchRequestBase
{
	protected FacilityRoleRequest(Parcel in)
	{
		super(in);
	}

	private FacilityRoleRequest(String facilityRoleId)
	{
		super("rest", "facility-roles", RequestMethod.Retrieve, facilityRoleId);
	}

	protected long getFacilityRoleId()
	{
		String facilityRoleId = super.pathSegments[0];
		return Long.parseLong(facilityRoleId);
	}

	/***********************************
	 *
	 * subclasses
	 *
	 ***********************************/
	public static class Retrieve extends FacilityRoleRequest
	{
		public Retrieve(long facilityRoleId)
		{
			// The id is turned into text so it can serve as the path segment; for example, 7 gives
			// rest/facility-roles/7.
			super(Long.toString(facilityRoleId));
		}

		protected Retrieve(Parcel in)
		{
			super(in);
		}

		/*********************************************
		 * simply surface the inherited members
		 *********************************************/
		@Override
		public long getFacilityRoleId()
		{
			return super.getFacilityRoleId();
		}

		/*******************************************
		 * implement parcelable
		 *******************************************/
		public static final Parcelable.Creator<FacilityRoleRequest.Retrieve> CREATOR = new Parcelable.Creator<FacilityRoleRequest.Retrieve>()
		{
			@Override
			public FacilityRoleRequest.Retrieve createFromParcel(Parcel source)
			{
				return new FacilityRoleRequest.Retrieve(source);
			}

			@Override
			public FacilityRoleRequest.Retrieve[] newArray(int size)
			{
				return new FacilityRoleRequest.Retrieve[size];
			}
		};
	}//Retrieve
}//class
