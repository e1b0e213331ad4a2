/*
 * Setter contract for one logged zone snapshot: the date, device address, inside and outside
 * conditions, set points, sensor values, and HVAC, fan, demand-response and PEM status fields.
 * Unlike iZone, status values here are raw Integer or Short codes rather than model enum types.
 * Every parameter is boxed or a String, so null is accepted at the type level.
 */
package com.solvolor.library.common.Model.Entity;

public interface iZoneLog extends iEntity {
    void setHumidity(Integer humidity);

    void setSensor1Name(String sensor1Name);

    void setDrStatus(Short drStatus);

    void setOutsideTemperature(Integer outsideTemperature);

    void setMacAddress(String macAddress);

    void setShowHeatSetPoint(Boolean showHeatSetPoint);

    void setOverrideStatus(Integer overrideStatus);

    void setDrOptOut(Boolean drOptOut);

    void setHumidifyStatus(Short humidifyStatus);

    void setDrEventActive(Boolean drEventActive);

    void setOutsideHumidity(Integer outsideHumidity);

    void setInsideTemperature(Integer insideTemperature);

    void setPemStatus(Short pemStatus);

    void setMotionDetected(Boolean motionDetected);

    void setHvacStatus(Integer hvacStatus);

    void setPemOptOut(Boolean pemOptOut);

    void setSensor2Enabled(Boolean sensor2Enabled);

    void setDate(Long date);

    void setHeatSetPoint(Integer heatSetPoint);

    void setShowCoolSetPoint(Boolean showCoolSetPoint);

    void setOverridden(Boolean overridden);

    void setSensor1Enabled(Boolean sensor1Enabled);

    void setSensor1Value(Integer sensor1Value);

    void setSensor2Name(String sensor2Name);

    void setSensor2Value(Integer sensor2Value);

    void setFacilityTempScale(Integer facilityTempScale);

    void setDrRunning(Boolean drRunning);

    void setOccupied(Boolean occupied);

    void setCoolSetPoint(Integer coolSetPoint);

    void setPemActive(Boolean pemActive);

    void setDehumidificationType(Short dehumidificationType);

    void setHvacStage(Integer hvacStage);

    /**
     * The fan mode is an Integer code here, while iZone.setFanMode takes a FanMode, so a value
     * copied between the two has to be converted.
     */
    void setFanMode(Integer fanMode);

    void setHumiditySetPoint(Short humiditySetPoint);
}
