package com.solvolor.library.common.Model.Entity;

/**
 * Numeric readings are boxed, so null can mean a value not reported, distinct from zero.
 */
public interface iWeather extends iEntity {
    void setHumidity(Integer humidity);
    void setToday(iForecast today);
    void setTomorrow(iForecast tomorrow);
    void setDayAfter(iForecast dayAfter);
    void setCity(String city);
    void setUpdatedAt(Long updatedAt);
    void setCondition(String condition);
    void setForecastDay3(iForecast forecastDay3);
    void setForecastDay4(iForecast forecastDay4);
    void setForecastDay2(iForecast forecastDay2);
    void setUnits(String units);
    void setIconCode(String iconCode);
    void setTemperature(Integer temperature);

    /**
     * Per-day forecast entry shared by today, tomorrow and the numbered forecast days.
     */
    interface iForecast extends iEntity {
        void setWindSpeed(Float windSpeed);
        void setPrecipitation(Float precipitation);
        void setSummary(String summary);
        void setDayName(String dayName);
        void setLowTemp(Integer lowTemp);
        void setValidUntil(Long validUntil);
        void setHighTemp(Integer highTemp);
        void setIconUrl(String iconUrl);
    }
}
