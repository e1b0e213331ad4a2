/*
 * Adds Android Parcelable support to the library's forgot-password response. The CREATOR rebuilds
 * instances through the protected Parcel constructor, which hands the parcel to the superclass, so
 * the field order is defined there.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Restful.Response.ForgotPasswordResponse;

public class ForgotPasscodeResponse extends ForgotPasswordResponse
{
	public static final Parcelable.Creator<ForgotPasscodeResponse> CREATOR = new Creator<ForgotPasscodeResponse>()
	{
		@Override
		public ForgotPasscodeResponse createFromParcel(Parcel source)
		{
			return new ForgotPasscodeResponse(source);
		}

		@Override
		public ForgotPasscodeResponse[] newArray(int size)
		{
			return new ForgotPasscodeResponse[size];
		}
	};

	ForgotPasscodeResponse()
	{
		super();
	}

	protected ForgotPasscodeResponse(Parcel in)
	{
		super(in);
	}
}
