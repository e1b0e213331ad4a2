/*
 * Builds the single partner lookup request: Retrieve turns a facility id into the id argument of a
 * "rest"/"partner" request whose method is always Retrieve.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class PartnerRequest extends EntouchRequestBase
{

	/**
	 * Private, and the method is fixed to Retrieve, so no subclass can pick another method through
	 * this constructor.
	 */
	private PartnerRequest(String facilityId)
	{
		super("rest", "partner", com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve, facilityId);
	}

	protected PartnerRequest(Parcel parcel)
	{
		super(parcel);
	}

	public static class Retrieve extends PartnerRequest
	{
		// <editor-fold defaultstate="collapsed" desc="Infrastructure">

		public static final Parcelable.Creator<Retrieve> CREATOR = new Parcelable.Creator<Retrieve>()
		{
			@Override
			public Retrieve createFromParcel(Parcel parcel)
			{
				return new Retrieve(parcel);
			}

			@Override
			public Retrieve[] newArray(int size)
			{
				return new Retrieve[size];
			}
		};

		// </editor-fold>

		public Retrieve(long facilityId)
		{
			// The long is converted to its decimal string before it reaches the base class; for
			// example, 42 becomes "42".
			super(Long.toString(facilityId));
		}

		protected Retrieve(Parcel parcel)
		{
			super(parcel);
		}

	}

}
