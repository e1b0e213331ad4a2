/*
 * Parses a weather JSON object into an iWeather entity, covering the current conditions and five
 * forecasts, and lets the response be rebuilt from an Android Parcel. WeatherHandler reads the
 * flat fields itself and gives each of six named nested objects to a new ForecastHandler, whose
 * entity is added before parsing starts. When such an object ends, its key decides which slot of
 * the weather entity receives the finished iForecast. Both handlers parse dates with
 * iEntity.DATE_FORMAT and store them as epoch milliseconds, or as null when no date is read.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iEntity;
import com.solvolor.library.common.Model.Entity.iWeather;
import com.solvolor.library.common.Model.Entity.iWeather.iForecast;

import java.io.IOException;
import java.util.Date;

import app.io.JsonParser.JsonHandler;
import app.io.JsonParser.ValueReader;

public class WeatherResponse
        extends EntouchResponseBase<iWeather> {

    /**
     *      Statics
     *******************************************************************************************/

    public static final
    Parcelable.Creator<WeatherResponse> CREATOR =

            new Creator<WeatherResponse>() {

                // Called when unparcelling; the protected constructor passes the parcel to the
                // base class.
                @Override
                public WeatherResponse createFromParcel(Parcel source) {

                    return (new WeatherResponse(source));
                }

                @Override
                public WeatherResponse[] newArray(int size) {

                    // Allocates an array whose slots are all null.
                    return (new WeatherResponse[size]);
                }
            };


    /**
     *      Lifetime
     *******************************************************************************************/

    protected WeatherResponse(Parcel in) {
        super(in);
    }

    /**
     * No-argument constructor for a response filled by parsing.
     */
    public WeatherResponse() {
        super();
    }


    @Override
    protected EntityParser<iWeather> newParser() {
        return (new WeatherHandler());
    }




    /**
     * Root handler; it fills the flat weather fields and assigns the nested forecast objects to
     * their slots.
     */
    protected static class WeatherHandler
            extends EntityParser<iWeather> {

        public WeatherHandler() {
            super(iWeather.class);
        }


        @Override
        public JsonHandler onStartObject(String key) {

            // Starts as null and is returned as null for any object key not listed below; the base
            // onStartObject is never consulted.
            JsonHandler     handler = null;
            EntityParser<iForecast>     forecastParser;


            // All six keys share one handler type, because the current conditions and the
            // forecasts are read into the same iForecast fields.
            switch (key) {
                case "Current":
                case "Forecast0":
                case "Forecast1":
                case "Forecast2":
                case "Forecast3":
                case "Forecast4":
                    forecastParser = new ForecastHandler();
                    // The entity is created before parsing starts, so ForecastHandler's onValue
                    // always has one to fill.
                    forecastParser.addEntity();
                    handler = forecastParser;
                    break;
            }

            return (handler);
        }


        @Override
        public void onObjectEnd(String key, JsonHandler handler) {

            EntityParser<iForecast>     parser;


            // instanceof is false for a null handler, so objects that got no ForecastHandler leave
            // every forecast slot unchanged.
            if (handler instanceof ForecastHandler) {

                parser = (ForecastHandler) handler;

                // The key, not the handler, picks the slot: "Forecast0" to "Forecast4" go to the
                // numbered setters and "Current" goes to setCurrent.
                switch (key) {
                    case "Forecast0":
                        entity.setForecast0(parser.entity);   break;
                    case "Forecast1":
                        entity.setForecast1(parser.entity);   break;
                    case "Forecast2":
                        entity.setForecast2(parser.entity);  break;
                    case "Forecast3":
                        entity.setForecast3(parser.entity);   break;
                    case "Forecast4":
                        entity.setForecast4(parser.entity); break;
                    case "Current":
                        entity.setCurrent(parser.entity);   break;

                }
            }
            // Runs for every nested object, whether or not it was a forecast.
            super.onObjectEnd(key, handler);
        }


        @Override
        public void onValue(String key, ValueReader reader)
                throws IOException {

            Date                    date;


            // Keys not listed here are dropped without reaching the base parser.
            switch (key) {


                case "PostalCode":          entity.setPostalCode(reader.readString());               break;
                case "Zip":                 entity.setZip(reader.readString());                  break;
                case "CurrentTemperatureF": entity.setCurrentTemperatureF(reader.readInteger());                  break;
                case "CurrentTemperatureC": entity.setCurrentTemperatureC(reader.readInteger());               break;
                case "City":                entity.setCity(reader.readString());                       break;
                case "CountryCode":         entity.setCountryCode(reader.readString());          break;
                case "Updated":          date = reader.readDate(iEntity.DATE_FORMAT);
                    // Stores milliseconds since the epoch, or null when readDate gives no date.
                    if (date != null) entity.setUpdatedAt(date.getTime());
                    else entity.setUpdatedAt(null);
                    break;

            }
        }
    }


    /**
     * Fills one iForecast from a nested object; its entity must already exist, and WeatherHandler
     * adds it when it creates the handler.
     */
    protected static class ForecastHandler
            extends EntityParser<iForecast> {

        public ForecastHandler() {
            super(iForecast.class);
        }

        @Override
        public void onValue(String key, ValueReader reader) throws IOException {

            Date        d;


            switch (key) {
                case "Date":                d = reader.readDate(iEntity.DATE_FORMAT);
                    if (d != null) entity.setDate(d.getTime());
                    else entity.setDate(null);
                    break;
                case "LowTemperature":      entity.setLowTemp(reader.readInteger());                break;
                case "HighTemperature":      entity.setHighTemp(reader.readInteger());                break;
                // The "Description" key is stored as the forecast summary.
                case "Description":      entity.setSummary(reader.readString());                break;
                case "WindDirection":       entity.setWindDirection(reader.readString());                     break;
                // Humidity and precipitation are read as floats, while the temperatures above are
                // ints.
                case "Humidity":            entity.setHumidity(reader.readFloat());                    break;
                case "PrecipitationMm":     entity.setPrecipitationMm(reader.readFloat());                  break;
                case "IconUrl":             entity.setIconUrl(reader.readString());                   break;
            }
        }
    }
}
