/*
 * Holds the state of one request to the ENTouch web api and turns it into a URL, a form-encoded
 * body and a Parcel. Subclasses fix the api prefix, resource path, request method and optional
 * path segments through the protected constructor, then fill the shared ContentValues through the
 * null-aware put methods. getUrl joins the base url, prefix, resource path and segments, adds the
 * values as query parameters only for Search and Retrieve, and appends a token parameter while
 * requiresToken returns true. writeToParcel and the Parcel constructor must keep the same field
 * order so a request can be rebuilt in another process.
 */
package com.solvolor.library.common.Restful.Request;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.restful.RestfulGateway;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public abstract class EntouchRequestBase implements Parcelable, iRequest
{
	//resource(s) as path segments that locate the requested resource type within the ENTouch api.
	protected final String[] pathSegments;
	//base url of the api.
	protected final String baseUrl;
	//Segment(s) that can appear before the resource path for resource location
	protected final String apiPrefix;
	//The values sent with the request.
	protected final ContentValues values;
	//Optional id kept with the request and carried through parcelation.
	private Long recordId;
	//The type of request, such as create, retrieve, update, delete or search.
	protected final RequestMethod requestType;
	//resource location within the api.
	protected final String resourcePath;


	/**
	 * Reads fields in exactly the order writeToParcel writes them: method, segment count,
	 * segments, prefix, resource path, base url, values, record id. Changing one side without the
	 * other shifts every later read.
	 */
	protected EntouchRequestBase(Parcel in)
	{
		RequestMethod reqType = (RequestMethod)in.readSerializable();
		this.requestType = reqType;
		//length of pathSegments, -1 when there are none
		int arrSize = in.readInt();
		//pathSegments
		String[] segments = null;
		// A count of -1 means the writer had no segments, so pathSegments stays null, just as the
		// varargs constructor leaves it when given no segments.
		if(arrSize >= 0)
		{
			String[] temp = new String[arrSize];
			segments = temp;
		}
		this.pathSegments = segments;
		if(this.pathSegments != null)
		{
			// readStringArray fills the array in place, so the array must already have the length
			// that was written.
			in.readStringArray(this.pathSegments);
		}
		//apiPrefix
		this.apiPrefix = in.readString();
		//resourcePath
		this.resourcePath = in.readString();
		//baseUrl
		this.baseUrl = in.readString();
		//values
		ContentValues vals = (ContentValues)in.readParcelable(ContentValues.class.getClassLoader());
		this.values = vals;
		//recordId
		long recId = in.readLong();
		// Long.MIN_VALUE is the sentinel for a null record id, so a record id actually equal to
		// Long.MIN_VALUE comes back as null.
		this.recordId = recId == Long.MIN_VALUE? null : recId;
	}

	/**
	 * An empty varargs list is stored as null rather than as an empty array, and the segment loops
	 * in getUrl and writeToParcel both test for null. The base url is copied from the credential
	 * store once here into a final field.
	 */
	protected EntouchRequestBase(String apiPrefix, String resourcePath, RequestMethod type, String... pathSegments)
	{
		this.requestType = type;
		String[] ps = null;
		if(pathSegments.length > 0)
		{
			ps = pathSegments;
		}
		this.pathSegments = ps;
		this.values = new ContentValues();
		this.apiPrefix = apiPrefix;
		this.resourcePath = resourcePath;
		this.baseUrl = RestfulGateway.CredentialStore.getBaseUrl();
	}

	/**
	 * Returns null when the key is absent. Because the cast is unchecked, a caller expecting a
	 * different type than the one stored fails with ClassCastException at its own assignment, for
	 * example reading a Byte written by putByte as an Integer.
	 */
	@SuppressWarnings("unchecked")
	protected <T>T getValue(String key)
	{
		if(this.values.containsKey(key) == false)
		{
			return null;
		}
		return (T)this.values.get(key);
	}

	public int getVersion()
	{
		return 1;
	}

    public Long getRecordId()
    {
        return this.recordId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }//describeContents()

    @Override
    public String getDataEncoding()
    {
        return "UTF-8";
    }

    @Override
    public String getDataType()
    {
        return "application/x-www-form-urlencoded";
    }

    /**
     * Gets the {@link RequestMethod} associated with this request.
     */
    @Override
    public RequestMethod getMethod()
    {
        return this.requestType;
    }

	/**
	 * Writes the values as key=value pairs joined by '&' with no trailing separator. For the
	 * entries a=true and b=null the output is a=1&b=, in the set's iteration order. Booleans
	 * become 1 or 0, null becomes an empty value, and an empty set writes nothing.
	 */
	@Override
	public void writeBody(OutputStream output) throws IOException
	{
		int index = 0;
		final String encoding = "UTF-8";
		String key;
		String val;
		Object token;
		Set<Map.Entry<String, Object>> valueSet = this.values.valueSet();
		int sz = valueSet.size();
		for(Map.Entry<String, Object> item : valueSet)
		{
			key = URLEncoder.encode(item.getKey(), encoding);
			token = item.getValue();
			val = "";
			if(token != null)
			{
				if(token instanceof Boolean && (Boolean)token)
				{
					token = "1";
				}
				else if(token instanceof Boolean) //i.e. false
				{
					token = "0";
				}
				val = URLEncoder.encode(token.toString());
			}
			output.write(key.getBytes());
			output.write('=');
			output.write(val.getBytes());
			// index counts the pairs written so far, so '&' follows every pair except the last
			// one, whose index is sz-1.
			if(index++ < sz -1)
			{
				output.write('&');
			}
		}
	}//writeBody(OutputStream output)

	@Override
	public URL getUrl()
	{
		Uri hUri = Uri.parse(this.baseUrl);
		Uri.Builder builder = hUri.buildUpon();
		if(this.apiPrefix != null)
		{
			// appendEncodedPath does not escape its input, so a prefix such as json/user-actions
			// keeps its slash as a path separator.
			builder.appendEncodedPath(this.apiPrefix);
		}
		builder.appendEncodedPath(this.resourcePath);
		if(this.pathSegments != null)
		{
			for(String pathSegment : this.pathSegments)
			{
				builder.appendEncodedPath(pathSegment);
			}
		}
		if(this.values != null)
		{
			// Only Search and Retrieve carry values as query parameters, using the same 1/0
			// mapping for booleans as writeBody; for every other method the values stay out of the
			// URL.
			if(this.requestType == RequestMethod.Search || this.requestType == RequestMethod.Retrieve)
			{
				String val;
				Object token;
				for(Map.Entry<String, Object> key : this.values.valueSet())
				{
					token = key.getValue();
					val = null;
					if(token == null)
					{
						val = "";
					}
					else if(token instanceof Boolean && (boolean)token)
					{
						val = "1";
					}
					else if(token instanceof Boolean) //i.e. false
					{
						val = "0";
					}
					else //any other value supported by .toString();
					{
						val = token.toString();
					}
					builder.appendQueryParameter(key.getKey(), val);
				}
			}
		}
		if(this.requiresToken())
		{
			builder.appendQueryParameter("token", RestfulGateway.CredentialStore.getToken());
		}
		Uri k = builder.build();
		URL res = null;
		try
		{
			res = new URL(k.toString());
		}
		catch(MalformedURLException me)
		{
			// A malformed URL is rethrown unchecked, so callers get a RuntimeException rather than
			// a checked exception.
			throw new RuntimeException(me);
		}
		return res;
	}//getUrl()

	/**
     * This override builds a serialized representation of this object's state in preparation
     * of being passed across process lines. The flags argument is not used.
     *
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order is the read order of the Parcel constructor, and the two must stay in
        // step.
        dest.writeSerializable(this.requestType);
        //length of pathSegments, -1 when there are none
        int arrSize = this.pathSegments != null? this.pathSegments.length : -1;
        dest.writeInt(arrSize);
        if(arrSize >= 0)
        {
        	dest.writeStringArray(this.pathSegments);
        }
        //apiPrefix
        dest.writeString(this.apiPrefix);
        //resourcePath
        dest.writeString(this.resourcePath);
        //baseUrl
        dest.writeString(this.baseUrl);
        //values
        dest.writeParcelable(this.values, 0);
        //recordId
        long wrapVal = this.recordId == null? Long.MIN_VALUE : this.recordId.longValue();
        dest.writeLong(wrapVal);
    }

	/**
	 * A subclass can override this to return false, which drops the token query parameter from
	 * getUrl.
	 */
	protected boolean requiresToken()
	{
		return true;
	}

	/**
	 * Each put method removes the key when given null, so clearing a field leaves no entry and the
	 * field is left out of both the body and the query.
	 */
	protected void putBoolean(String key, Boolean val)
	{
		if(val == null)
		{
			this.values.remove(key);
		}
		else
		{
			this.values.put(key, val);
		}
	}

	protected void putByte(String key, Byte val)
	{
		if(val == null)
		{
			this.values.remove(key);
		}
		else
		{
			this.values.put(key, val);
		}
	}

	protected void putInteger(String key, Integer val)
	{
		if(val == null)
		{
			this.values.remove(key);
		}
		else
		{
			this.values.put(key, val);
		}
	}

	protected void putLong(String key, Long val)
	{
		if(val == null)
		{
			this.values.remove(key);
		}
		else
		{
			this.values.put(key, val);
		}
	}

	protected void putShort(String key, Short val)
	{
		if(val == null)
		{
			this.values.remove(key);
		}
		else
		{
			this.values.put(key, val);
		}
	}

	protected void putString(String key, String val)
	{
		if(val == null)
		{
			this.values.remove(key);
		}
		else
		{
			this.values.put(key, val);
		}
	}

    protected void putBytes(String key, byte[] val)
    {
        if(val == null)
        {
            this.values.remove(key);
        }
        else
        {
            this.values.put(key, val);
        }
    }

	public void setRecordId(Long recordId)
	{
		this.recordId = recordId;
	}
}
