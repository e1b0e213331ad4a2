/*
 * Builds a Search request against gm-log-search under the views prefix for one zone and a date
 * range. The dates are formatted with DateOnlySimpleFormat.dateFormat, and since the method is
 * Search, every value becomes a query parameter in the URL.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.Date;

import dateformats.DateOnlySimpleFormat;

public abstract class GmLogRequest extends EntouchRequestBase
{
	private GmLogRequest()
	{
		super("views", "gm-log-search", RequestMethod.Search);
	}

	protected GmLogRequest(Parcel in)
	{
		super(in);
	}

	public static class Search extends GmLogRequest
	{
		public Search(long zoneId, Date startDate, Date endDate)
		{
			super();
			super.putLong("zone", zoneId);
            DateFormat winner = DateOnlySimpleFormat.dateFormat;
			// startDate is formatted without a null check, so it is required. Only endDate may be
			// null, and in that case no endDate parameter is sent.
			super.putString("startDate", winner.format(startDate));
			if(endDate != null)
			{
				super.putString("endDate", winner.format(endDate));
			}
		}

		protected Search(Parcel in)
		{
			super(in);
		}

		public static final Parcelable.Creator<GmLogRequest.Search> CREATOR = new Parcelable.Creator<GmLogRequest.Search>()
		{
			@Override
			public GmLogRequest.Search createFromParcel(Parcel source)
			{
				return new GmLogRequest.Search(source);
			}

			@Override
			public GmLogRequest.Search[] newArray(int size)
			{
				return new GmLogRequest.Search[size];
			}
		};
	}
}//class
