/*
 * Builds requests against the facility resource under the rest prefix, with one nested subclass
 * each for Create, Update, Search and Retrieve. The base keeps every field accessor protected and
 * its method-taking constructors private, so only the nested classes can build a request, and each
 * of them makes public just the accessors that fit its operation. Update and Retrieve put the
 * facility id in the first path segment, which getFacilityId parses back, while Create and Search
 * carry no segment. Field values go into the shared ContentValues, and the key used for the
 * account id changes with the request method.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import model.TemperatureUnit;

public abstract class FacilityRequest extends EntouchRequestBase
{
	protected FacilityRequest(Parcel in)
	{
		super(in);
	}

    /**
     * With no id the URL path ends at rest/facility, as used by Create and Search.
     */
    private FacilityRequest(RequestMethod requestType)
    {
        super("rest", "facility", requestType);
    }

    /**
     * The id becomes the only path segment, so 42 gives rest/facility/42.
     */
    private FacilityRequest(RequestMethod requestType, Long recordId)
    {
        super("rest","facility", requestType, Long.toString(recordId));
    }

    protected void setCountryCode(String val)
    {
        super.putString("CountryCode", val);
    }
    protected void setName(String val)
    {
        super.putString("Name", val);
    }

    protected void setAddress(String address)
    {
        super.putString("Address", address);
    }

	protected Long getAccountId()
	{
		// Create sends the account id under AccountId and every other method sends it under
		// account. The getter must make the same choice as setAccountId to find the value.
		String discriminator = this.requestType == RequestMethod.Create? "AccountId" : "account";
		return super.getValue(discriminator);
	}

	protected String getAddress()
	{
		return super.getValue("Address");
	}
	protected String getCity()
	{
		return super.getValue("City");
	}

	protected String getCountryCode()
	{
		return super.getValue("CountryCode");
	}

	protected long getFacilityId()
	{
		// Needs a path segment, which only the Update and Retrieve constructors supply. On Create
		// or Search, pathSegments is null.
		String fId = super.pathSegments[0];
		return Long.parseLong(fId);
	}

	protected String getName()
	{
		return super.getValue("Name");
	}

	protected String getPostalCode()
	{
		return super.getValue("PostalCode");
	}

	protected String getStateOrProvince()
	{
		return super.getValue("StateOrProvince");
	}

	protected void setTimezone(Integer tz)
	{
		super.putInteger("Timezone", tz);
	}

	protected TemperatureUnit getTempScale()
	{
		TemperatureUnit res = null;
		// TempScale is stored as the Byte code written by setTempScale and is mapped back through
		// TemperatureUnit.fromCode. An absent value gives null.
		Byte resBytes = super.getValue("TempScale");
		if(resBytes != null)
		{
			res = TemperatureUnit.fromCode(resBytes);
		}
		return res;
	}

	protected void setCity(String cty)
	{
		super.putString("City", cty);
	}

	protected Integer getTimezone()
	{
		return super.getValue("Timezone");
	}

	protected void setInvited(Boolean val)
	{
		super.putBoolean("invited", val);
	}

	protected void setPostalCode(String code)
	{
		super.putString("PostalCode", code);
	}

	protected void setTempScale(TemperatureUnit scale)
	{
		// A null scale becomes a null Byte, which putByte turns into removing the key.
		Byte dbVal = scale != null?
				Byte.valueOf(scale.code) : null;
		super.putByte("TempScale", dbVal);
	}

	protected void setAccountId(Long accountId)
	{
		// Uses the same key choice as getAccountId. On a Search the value becomes the account
		// query parameter.
		String keyName = this.requestType == RequestMethod.Create? "AccountId": "account";
		super.putLong(keyName, accountId);
	}

	protected void setStateOrProvince(String val)
	{
		super.putString("StateOrProvince", val);
	}

	/***********************************
	 *
	 * subclasses
	 *
	 ***********************************/
	public static class Create extends FacilityRequest
	{
		/**
		 * Create exposes only setters. It is neither a Search nor a Retrieve, so its values are
		 * not added to the URL.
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
		public void setCountryCode(String val)
		{
			super.setCountryCode(val);
		}

		@Override
		public void setName(String val)
		{
			super.setName(val);
		}

		@Override
		public void setAddress(String address)
		{
			super.setAddress(address);
		}

		@Override
		public void setTimezone(Integer tz)
		{
			super.setTimezone(tz);
		}

		@Override
		public void setCity(String cty)
		{
			super.setCity(cty);
		}

		@Override
		public void setPostalCode(String code)
		{
			super.setPostalCode(code);
		}

		@Override
		public void setTempScale(TemperatureUnit scale)
		{
			super.setTempScale(scale);
		}

		@Override
		public void setAccountId(Long accountId)
		{
			super.setAccountId(accountId);
		}

		@Override
		public void setStateOrProvince(String val)
		{
			super.setStateOrProvince(val);
		}

		/**
		 * Each subclass needs its own CREATOR so that unparceling rebuilds the right concrete type
		 * through its Parcel constructor.
		 */
		public static final Parcelable.Creator<FacilityRequest.Create> CREATOR = new Parcelable.Creator<FacilityRequest.Create>()
		{
			@Override
			public FacilityRequest.Create createFromParcel(Parcel source)
			{
				return new FacilityRequest.Create(source);
			}

			@Override
			public FacilityRequest.Create[] newArray(int size)
			{
				return new FacilityRequest.Create[size];
			}
		};
	}//Create

	public static class Update extends FacilityRequest
	{
		/**
		 * Update carries the facility id as its path segment. It exposes getters alongside the
		 * setters, so the pending values and the id can be read back.
		 */
		public Update(long facilityId)
		{
			super(RequestMethod.Update, Long.valueOf(facilityId));
		}

		protected Update(Parcel in)
		{
			super(in);
		}

		@Override
		public void setCountryCode(String val)
		{
			super.setCountryCode(val);
		}

		@Override
		public void setName(String val)
		{
			super.setName(val);
		}

		@Override
		public void setAddress(String address)
		{
			super.setAddress(address);
		}

		@Override
		public String getAddress()
		{
			return super.getAddress();
		}

		@Override
		public String getCity()
		{
			return super.getCity();
		}

		@Override
		public String getCountryCode()
		{
			return super.getCountryCode();
		}

		@Override
		public long getFacilityId()
		{
			return super.getFacilityId();
		}

		@Override
		public String getName()
		{
			return super.getName();
		}

		@Override
		public String getPostalCode()
		{
			return super.getPostalCode();
		}

		@Override
		public String getStateOrProvince()
		{
			return super.getStateOrProvince();
		}

		@Override
		public void setTimezone(Integer tz)
		{
			super.setTimezone(tz);
		}

		@Override
		public TemperatureUnit getTempScale()
		{
			return super.getTempScale();
		}

		@Override
		public void setCity(String cty)
		{
			super.setCity(cty);
		}

		@Override
		public Integer getTimezone()
		{
			return super.getTimezone();
		}

		@Override
		public void setPostalCode(String code)
		{
			super.setPostalCode(code);
		}

		@Override
		public void setTempScale(TemperatureUnit scale)
		{
			super.setTempScale(scale);
		}

		@Override
		public void setStateOrProvince(String val)
		{
			super.setStateOrProvince(val);
		}

		public static final Parcelable.Creator<FacilityRequest.Update> CREATOR = new Parcelable.Creator<FacilityRequest.Update>()
		{
			@Override
			public FacilityRequest.Update createFromParcel(Parcel source)
			{
				return new FacilityRequest.Update(source);
			}

			@Override
			public FacilityRequest.Update[] newArray(int size)
			{
				return new FacilityRequest.Update[size];
			}
		};
	}//Update

	/**
	 * Search offers only the account id and the invited flag. Both become query parameters, with
	 * invited sent as 1 or 0.
	 */
	public static class Search extends FacilityRequest
	{
		public Search()
		{
			super(RequestMethod.Search);
		}

		protected Search(Parcel in)
		{
			super(in);
		}

		@Override
		public Long getAccountId()
		{
			return super.getAccountId();
		}

		@Override
		public void setInvited(Boolean val)
		{
			super.setInvited(val);
		}

		@Override
		public void setAccountId(Long accountId)
		{
			super.setAccountId(accountId);
		}

		public static final Parcelable.Creator<FacilityRequest.Search> CREATOR = new Parcelable.Creator<FacilityRequest.Search>()
		{
			@Override
			public FacilityRequest.Search createFromParcel(Parcel source)
			{
				return new FacilityRequest.Search(source);
			}

			@Override
			public FacilityRequest.Search[] newArray(int size)
			{
				return new FacilityRequest.Search[size];
			}
		};
	}//Search

	/**
	 * Retrieve has no values to set. The id in the path selects the facility, so the token is the
	 * only query parameter.
	 */
	public static class Retrieve extends FacilityRequest
	{
		public Retrieve(long id)
		{
			super(RequestMethod.Retrieve, Long.valueOf(id));
		}

		protected Retrieve(Parcel in)
		{
			super(in);
		}

		public static final Parcelable.Creator<FacilityRequest.Retrieve> CREATOR = new Parcelable.Creator<FacilityRequest.Retrieve>()
		{
			@Override
			public FacilityRequest.Retrieve createFromParcel(Parcel source)
			{
				return new FacilityRequest.Retrieve(source);
			}

			@Override
			public FacilityRequest.Retrieve[] newArray(int size)
			{
				return new FacilityRequest.Retrieve[size];
			}
		};
	}//Retrieve
}//class
