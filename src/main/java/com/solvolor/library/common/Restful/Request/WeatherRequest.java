/*
 * Builds a GET Search on the "weather" resource under "rest". It chooses between a postal-code
 * lookup and a city-and-country lookup from the country code given. The nested Search class holds
 * the parameters, and its CREATOR rebuilds it from a Parcel.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Holds instructions for how to get the weather of a particular location.
 */
public abstract class WeatherRequest extends EntouchRequestBase {

    private WeatherRequest()
    {
        super("rest", "weather", RequestMethod.Search);
    }

    protected WeatherRequest(Parcel in) {
        super(in);
    }

    public static class Search extends WeatherRequest {

        protected Search(Parcel in) {
            super(in);
        }

        public Search(String country, String city, String postal)
        {
            super();
            // An empty or null country, "USA" or "CAN" sends only the postal code, e.g. ("CAN",
            // "X", "K1A") puts postal=K1A. Any other country, e.g. ("FRA", "Y", "75001"), sends
            // city and country and drops the postal code. The comparison is case-sensitive, so
            // "usa" takes the city branch.
            if (TextUtils.isEmpty(country) || "USA".equals(country) || "CAN".equals(country))
                putString("postal", postal);
            else
            {
                putString("city", city);
                putString("country", country);
            }
        }

        public static final Parcelable.Creator<Search> CREATOR
                = new Parcelable.Creator<Search>() {
            @Override
            public Search createFromParcel(Parcel in) {
                return new Search(in);
            }
            @Override
            public Search[] newArray(int size) {
                return new Search[size];
            }
        };
    }
}
