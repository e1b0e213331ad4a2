/*
 * Write-only shape of a weather record: location fields, a current reading, and five forecast
 * slots numbered 0 to 4, each an iForecast. The current temperature is kept twice, in Fahrenheit
 * and in Celsius, as separate nullable Integers.
 */
package com.solvolor.library.common.Model.Entity;

public interface iWeather extends iEntity {
    void setCurrentTemperatureF(Integer currentTemperatureF);
    void setForecast1(iForecast forecast1);
    void setForecast2(iForecast forecast2);
    void setForecast0(iForecast forecast0);
    void setCountryCode(String countryCode);
    void setUpdatedAt(Long updatedAt);
    void setPostalCode(String postalCode);
    void setForecast3(iForecast forecast3);
    void setForecast4(iForecast forecast4);
    void setCurrent(iForecast current);
    void setCity(String city);
    void setZip(String zip);
    void setCurrentTemperatureC(Integer currentTemperatureC);

    /**
     * Holds one forecast or current reading. Precipitation and humidity are Float, temperatures
     * are Integer and the date is a Long.
     */
    interface iForecast extends iEntity {
        void setPrecipitationMm(Float precipitationMm);
        void setHumidity(Float humidity);
        void setSummary(String summary);
        void setWindDirection(String windDirection);
        void setLowTemp(Integer lowTemp);
        void setDate(Long date);
        void setHighTemp(Integer highTemp);
        void setIconUrl(String iconUrl);
    }
}
