/*
 * Builds a Create request to the forgot-password action under the json/user-actions prefix,
 * carrying the email address as the Email value. Because the request is a Create, getUrl does not
 * add the email to the URL as a query parameter.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ForgotPassWordRequest extends EntouchRequestBase
{
	private ForgotPassWordRequest()
	{
		super("json/user-actions", "forgot-password", RequestMethod.Create);
	}

	public ForgotPassWordRequest(Parcel in)
	{
		super(in);
	}

	/***********************************
	 *
	 * subclasses
	 *
	 ***********************************/
	public static class Create extends ForgotPassWordRequest
	{
		public Create(String epsfEmail)
		{
			super();
			// A null email removes the key, which leaves the request with no values.
			super.putString("Email", epsfEmail);
		}

		public Create(Parcel in)
		{
			super(in);
		}

		public static final Parcelable.Creator<ForgotPassWordRequest.Create> CREATOR = new Parcelable.Creator<ForgotPassWordRequest.Create>()
		{
			@Override
			public ForgotPassWordRequest.Create createFromParcel(Parcel source)
			{
				return new ForgotPassWordRequest.Create(source);
			}

			@Override
			public ForgotPassWordRequest.Create[] newArray(int size)
			{
				return new ForgotPassWordRequest.Create[size];
			}
		};
	}//Create
}
