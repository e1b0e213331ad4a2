/*
 * Builds requests against the hvac-event resource under the rest prefix, with nested Search,
 * Create, Update and Delete subclasses. Update and Delete carry the event id as the single path
 * segment, while Search and Create have none. Start and end times are kept as strings formatted
 * with DateTimeFormat.dateFormat and parsed back by the getters, the temperature scale is kept as
 * a Byte code, and the zone mac address goes under a key that depends on the request method. All
 * constructors are private, so only the nested classes can extend this one, and each makes public
 * only the accessors that fit its operation.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import model.TemperatureUnit;

import dateformats.DateTimeFormat;

public abstract class HvacEventRequest extends EntouchRequestBase
{
	//search requests key the zone mac address differently from the other requests
	private static final String getZoneMacKey(RequestMethod reqType)
	{
		// A Search stores the mac under mac, while Create stores it under ZoneMacAddress.
		return RequestMethod.Search == reqType? "mac" : "ZoneMacAddress";
	}

	private HvacEventRequest(Parcel in)
	{
		super(in);
	}

	private HvacEventRequest(RequestMethod requestType)
	{
		super("rest", "hvac-event",requestType);
	}

	private HvacEventRequest(RequestMethod requestType, String arg)
	{
		super("rest", "hvac-event", requestType, arg);
	}

	protected void setEventPeriod(Byte eventPeriod)
	{
		super.putByte("EventPeriod", eventPeriod);
	}

	protected Byte getCoolSetPoint()
	{
		return super.getValue("CoolSetPoint");
	}

	protected Date getEndDate()
	{
		// Dates are stored as formatted strings in the values, so reading one parses the stored
		// text.
		String raw = super.getValue("EndDateTime");
		if(raw == null)
		{
			return null;
		}
		Date val = null;
		DateFormat dFormat = DateTimeFormat.dateFormat;
		try
		{
			val = dFormat.parse(raw);
		}
		catch(ParseException except)
		{
			// Text that does not parse yields null, the same result as a missing value, so a
			// caller cannot tell the two cases apart.
			val = null;
		}
		return val;
	}

	protected long getHvacEventId()
	{
		// Needs a path segment, which only Update and Delete supply; their constructors wrote the
		// id text with Long.toString.
		String rawValue = super.pathSegments[0];
		return Long.parseLong(rawValue);
	}

	protected Byte getHeatSetPoint()
	{
		return super.getValue("HeatSetPoint");
	}

	protected Boolean getOccupiedStatus()
	{
		return super.getValue("IsOccupiedStatus");
	}

	protected Date getStartDate()
	{
		String raw = super.getValue("StartDateTime");
		if(raw == null)
		{
			return null;
		}
		Date val = null;
        DateFormat dFormat = DateTimeFormat.dateFormat;
		try
		{
			val = dFormat.parse(raw);
		}
		catch(ParseException except)
		{
			val = null;
		}
		return val;
	}

	protected TemperatureUnit getTempScale()
	{
		Byte raw = super.getValue("TempScale");
		// Maps the stored Byte code back through TemperatureUnit.fromCode. An absent value gives
		// null.
		return raw == null? null : TemperatureUnit.fromCode(raw);
	}

	protected void setCoolSetPoint(Byte setPoint)
	{
		super.putByte("CoolSetPoint", setPoint);
	}

	protected void setEndDate(Date val)
	{
		// A null date leaves dFormat null, so putString removes the key instead of storing text.
		String dFormat = null;
		if(val != null)
		{
			DateFormat toFormat = DateTimeFormat.dateFormat;
			dFormat = toFormat.format(val);
		}
		super.putString("EndDateTime", dFormat);
	}

	protected void setHeatSetPoint(Byte setPoint)
	{
		super.putByte("HeatSetPoint", setPoint);
	}

	protected void setOccupiedStatus(Boolean occupied)
	{
		super.putBoolean("IsOccupiedStatus", occupied);
	}

	protected void setZoneMacAddress(String mac)
	{
		// Uses the method-dependent key, so on Create this stores ZoneMacAddress.
		String key = getZoneMacKey(this.requestType);
		super.putString(key, mac);
	}

	protected void setStartDate(Date val)
	{
		String dFormat = null;
		if(val != null)
		{
			DateFormat toFormat = DateTimeFormat.dateFormat;
			dFormat = toFormat.format(val);
		}
		super.putString("StartDateTime", dFormat);
	}

	protected void setTempScale(TemperatureUnit tempScale)
	{
		Byte dbVal = tempScale != null?
				Byte.valueOf(tempScale.code) : null;
		super.putByte("TempScale", dbVal);
	}

	/***********************************
	 *
	 * subclasses
	 *
	 ***********************************/
	public static class Search extends HvacEventRequest
	{
		public Search(String zoneMAcAddress)
		{
			super(RequestMethod.Search);
			// Writes the mac key directly, which is the key getZoneMacKey gives for Search.
			// Because the method is Search, it becomes a query parameter in the URL.
			super.putString("mac", zoneMAcAddress);
		}

		protected Search(Parcel in)
		{
			super(in);
		}

		public static Parcelable.Creator<HvacEventRequest.Search> CREATOR =
				new Parcelable.Creator<HvacEventRequest.Search>()
		{
			@Override
			public Search createFromParcel(Parcel source)
			{
				return new Search(source);
			}

			@Override
			public Search[] newArray(int size)
			{
				return new Search[size];
			}
		};
	}

	public static class Create extends HvacEventRequest
	{
		/**
		 * Create exposes every setter, including the zone mac address and event period that Update
		 * lacks, and has no id path segment.
		 */
		public Create()
		{
			super(RequestMethod.Create);
		}

		protected Create(Parcel in)
		{
			super(in);
		}

		@Override
		public void setEventPeriod(Byte eventPeriod)
		{
			super.setEventPeriod(eventPeriod);
		}

		@Override
		public void setCoolSetPoint(Byte setPoint)
		{
			super.setCoolSetPoint(setPoint);
		}

		@Override
		public void setEndDate(Date val)
		{
			super.setEndDate(val);
		}

		@Override
		public void setHeatSetPoint(Byte setPoint)
		{
			super.setHeatSetPoint(setPoint);
		}

		@Override
		public void setOccupiedStatus(Boolean occupied)
		{
			super.setOccupiedStatus(occupied);
		}

		@Override
		public void setZoneMacAddress(String mac)
		{
			super.setZoneMacAddress(mac);
		}

		@Override
		public void setStartDate(Date val)
		{
			super.setStartDate(val);
		}

		@Override
		public void setTempScale(TemperatureUnit tempScale)
		{
			super.setTempScale(tempScale);
		}

		public static Parcelable.Creator<HvacEventRequest.Create> CREATOR =
				new Parcelable.Creator<HvacEventRequest.Create>()
		{
			@Override
			public Create createFromParcel(Parcel source)
			{
				return new Create(source);
			}

			@Override
			public Create[] newArray(int size)
			{
				return new Create[size];
			}
		};

	}//Create

	public static class Update extends HvacEventRequest
	{
		public Update(long eventId)
		{
			// The event id becomes the path segment. The zone mac address and event period cannot
			// be set through Update.
			super(RequestMethod.Update, Long.toString(eventId));
		}

		protected Update(Parcel in)
		{
			super(in);
		}

		@Override
		public Byte getCoolSetPoint()
		{
			return super.getCoolSetPoint();
		}

		@Override
		public Date getEndDate()
		{
			return super.getEndDate();
		}

		@Override
		public long getHvacEventId()
		{
			return super.getHvacEventId();
		}

		@Override
		public Byte getHeatSetPoint()
		{
			return super.getHeatSetPoint();
		}

		@Override
		public Boolean getOccupiedStatus()
		{
			return super.getOccupiedStatus();
		}

		@Override
		public Date getStartDate()
		{
			return super.getStartDate();
		}

		@Override
		public TemperatureUnit getTempScale()
		{
			return super.getTempScale();
		}

		@Override
		public void setCoolSetPoint(Byte setPoint)
		{
			super.setCoolSetPoint(setPoint);
		}

		@Override
		public void setEndDate(Date val)
		{
			super.setEndDate(val);
		}

		@Override
		public void setHeatSetPoint(Byte setPoint)
		{
			super.setHeatSetPoint(setPoint);
		}

		@Override
		public void setOccupiedStatus(Boolean occupied)
		{
			super.setOccupiedStatus(occupied);
		}

		@Override
		public void setStartDate(Date val)
		{
			super.setStartDate(val);
		}

		@Override
		public void setTempScale(TemperatureUnit tempScale)
		{
			super.setTempScale(tempScale);
		}

		public static Parcelable.Creator<HvacEventRequest.Update> CREATOR =
				new Parcelable.Creator<HvacEventRequest.Update>()
		{
			@Override
			public Update createFromParcel(Parcel source)
			{
				return new Update(source);
			}

			@Override
			public Update[] newArray(int size)
			{
				return new Update[size];
			}
		};
	}//Update

	public static class Delete extends HvacEventRequest
	{
		/**
		 * Delete carries only the event id in the path and sets no values, so the token is the
		 * only query parameter.
		 */
		public Delete(long eventId)
		{
			super(RequestMethod.Delete, Long.toString(eventId));
		}

		protected Delete(Parcel in)
		{
			super(in);
		}

		@Override
		public long getHvacEventId()
		{
			return super.getHvacEventId();
		}

		public static Parcelable.Creator<HvacEventRequest.Delete> CREATOR =
				new Parcelable.Creator<HvacEventRequest.Delete>()
		{
			@Override
			public Delete createFromParcel(Parcel source)
			{
				return new Delete(source);
			}

			@Override
			public Delete[] newArray(int size)
			{
				return new Delete[size];
			}
		};
	}//Delete
}//class
