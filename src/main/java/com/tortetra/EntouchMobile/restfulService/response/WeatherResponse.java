/*
 * Handles a weather reply by merging its forecast entries and storing them as rows in the weather
 * table. A parser fills a WeatherEntity through the iWeather setters. Each forecast setter appends
 * the row of a ForecastEntity to one list, setCurrent and setForecast0 also record where their
 * rows sit, and city, country and zip are kept aside. After the base class has processed the
 * reply, processResponse has the first entity stamp the location onto each row and fold the daily
 * row into the current one. It then bulk-inserts the remaining rows in list order.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iEntity;
import com.solvolor.library.common.Model.Entity.iWeather;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class WeatherResponse extends com.solvolor.library.common.Restful.Response.WeatherResponse {

    public WeatherResponse() {
        super();
    }

    protected WeatherResponse(Parcel in) {
        super(in);
    }

    @Override
    public void processResponse(iRequest request, Context context) {

        // Runs the base processing before the success check and the item list are read here.
        super.processResponse(request, context);

        if (!isSuccessful())
            return;

        final List<iWeather> items = getItems();

        // Returning on an empty list keeps get(0) below from failing; items after the first are
        // never stored.
        if (items.isEmpty())
            return;

        // Requires the first item to be a WeatherEntity; any other iWeather type throws
        // ClassCastException here.
        final WeatherEntity entity = (WeatherEntity) items.get(0);

        // Must run before the insert, because it adds the location columns and may remove the
        // daily row from forecasts.
        entity.applyForecastValues();

        final TableQuery weatherTable = TableQuery.forTable(EntouchContract.WeatherTable.class);

        weatherTable.bulkInsert(context, entity.forecasts);
    }

    /**
     * Rebuilds a response from a Parcel through the protected constructor, which defers to the
     * base class.
     */
    public static final Parcelable.Creator<WeatherResponse> CREATOR = new Parcelable.Creator<WeatherResponse>() {
        @Override
        public WeatherResponse createFromParcel(Parcel parcel) {
            return new WeatherResponse(parcel);
        }

        @Override
        public WeatherResponse[] newArray(int i) {
            return new WeatherResponse[i];
        }
    };


    public static class WeatherEntity implements iWeather, iEntity {

        /**
         * Holds only the Fahrenheit value; the Celsius setter ignores its argument.
         */
        Integer currentTemp;

        /**
         * Positions in forecasts of the rows added by setCurrent and setForecast0, null until
         * those setters run; a repeat call moves the index to the newer row.
         */
        Integer currentIndex;
        Integer dailyIndex;

        String city = "";
        String country = "";
        String zipcode = "";

        final List<ContentValues> forecasts = new LinkedList<>();

        /**
         * Copies city, country and zipcode into every row, then merges into the current row.
         * Example: if setCurrent and then setForecast0 are called first, currentIndex is 0 and
         * dailyIndex is 1, and six rows become five with the daily high, low and precipitation on
         * row 0. With no current row, the daily row stays in the list unmerged.
         */
        public void applyForecastValues() {

            for (ContentValues values : forecasts) {

                values.put("City", city);
                values.put("Country", country);
                values.put("Zipcode", zipcode);
            }

            if (currentIndex != null) {

                // The current row is fetched before the daily row is removed, so the index shift
                // caused by the removal cannot change which row this refers to.
                ContentValues current = this.forecasts.get(currentIndex);

                if (currentTemp != null)
                    current.put("CurrentTemp", currentTemp);

                // Fold the daily entry's high/low/precipitation into the current entry
                if (dailyIndex != null) {

                    // intValue() selects remove(int), which removes by position; passing the
                    // Integer would call remove(Object) and search for an equal element instead.
                    final ContentValues daily = this.forecasts.remove(dailyIndex.intValue());

                    // getAsByte narrows the stored number to a byte before it is put into the
                    // current row.
                    current.put("HighTemp", daily.getAsByte("HighTemp"));
                    current.put("LowTemp", daily.getAsByte("LowTemp"));
                    current.put("PrecipitationMm", daily.getAsFloat("PrecipitationMm"));
                }
            }
        }

        @Override
        public void setPostalCode(String value) {

            // A null is stored as the empty literal itself, so the field still counts as unset and
            // a later call can fill it.
            if (zipcode == "")
                zipcode = (value == null) ? "" : value;
        }

        @Override
        public void setZip(String value) {

            // This shares the zipcode field with setPostalCode; whichever of the two first supplies
            // a non-null value keeps it.
            if (zipcode == "")
                this.zipcode = (value == null) ? "" : value;
        }

        /**
         * Discarded; only the Fahrenheit value reaches the CurrentTemp column.
         */
        @Override
        public void setCurrentTemperatureC(Integer value) {
        }

        @Override
        public void setCurrentTemperatureF(Integer value) {

            currentTemp = value;
        }

        @Override
        public void setUpdatedAt(Long value) {
        }

        @Override
        public void setCurrent(iWeather.iForecast forecast) {

            // The list size before the add is the position the row is about to take.
            currentIndex = this.forecasts.size();

            this.forecasts.add(((ForecastEntity) forecast).values);
        }

        @Override
        public void setForecast3(iWeather.iForecast forecast) {
            // Forecasts 1 to 4 are only appended, so their position depends on the order the
            // setters are called.
            this.forecasts.add(((ForecastEntity) forecast).values);
        }

        @Override
        public void setForecast4(iWeather.iForecast forecast) {
            this.forecasts.add(((ForecastEntity) forecast).values);
        }

        @Override
        public void setForecast1(iWeather.iForecast value) {
            this.forecasts.add(((ForecastEntity) value).values);
        }

        @Override
        public void setForecast2(iWeather.iForecast value) {
            this.forecasts.add(((ForecastEntity) value).values);
        }

        @Override
        public void setForecast0(iWeather.iForecast forecast) {

            dailyIndex = this.forecasts.size();

            this.forecasts.add(((ForecastEntity) forecast).values);
        }

        @Override
        public void setCountryCode(String value) {

            // Same rule as the zipcode setters: the value is set only while the field still holds
            // its initial empty literal.
            if (country == "")
                country = (value == null) ? "" : value;
        }

        @Override
        public void setCity(String value) {

            if (city == "")
                city = (value == null) ? "" : value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Nothing is written, so a parcelled entity carries none of its fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    /**
     * Each setter writes one column of the values row that WeatherEntity collects into forecasts;
     * a null number is stored as an explicit null.
     */
    public static class ForecastEntity extends EntityBase implements iWeather.iForecast {

        @Override
        public void setIconUrl(String value) {

            values.put("IconUrl", value);
        }

        @Override
        public void setPrecipitationMm(Float value) {

            if (value == null)
                values.putNull("PrecipitationMm");
            else
                values.put("PrecipitationMm", value);
        }

        @Override
        public void setHumidity(Float value) {

            if (value == null)
                values.putNull("Humidity");
            else
                values.put("Humidity", value);
        }

        @Override
        public void setSummary(String value) {

            values.put("Description", value);
        }

        @Override
        public void setWindDirection(String value) {

            values.put("WindDirection", value);
        }

        @Override
        public void setLowTemp(Integer value) {

            if (value == null)
                values.putNull("LowTemp");
            else
                values.put("LowTemp", value);
        }

        @Override
        public void setDate(Long value) {

            values.put("Date", value);
        }

        @Override
        public void setHighTemp(Integer value) {

            if (value == null)
                values.putNull("HighTemp");
            else
                values.put("HighTemp", value);
        }
    }
}
