/*
 * Reads dimmer device state from a JSON response. The response base creates a DimmerParser, whose
 * onValue maps each known key onto a setter of the current iDimmer. Numeric codes for hold mode,
 * override duration, keypad lock, schedule type and schedule status are turned into model types
 * through their fromCode methods. LastUpdate and ScheduleLastUpdateUTC share one day-name, day,
 * month, year, time and zone pattern. Keys the switch does not list go to the default handling.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDimmer;

import app.io.JsonParser;

import java.io.IOException;

import model.DimmerSchedule;
import model.HoldMode;
import model.KeypadLock;
import model.ProgramPeriod;
import model.ScheduleType;

public class DimmerResponse extends EntouchResponseBase<iDimmer>
{

    /**
     * Recreates a parcelled DimmerResponse through the protected Parcel constructor.
     */
    public static Parcelable.Creator<DimmerResponse> CREATOR
            = new Parcelable.Creator<DimmerResponse>()
    {
        @Override
        public DimmerResponse createFromParcel(Parcel source)
        {
            return new DimmerResponse(source);
        }

        @Override
        public DimmerResponse[] newArray(int size)
        {
            return new DimmerResponse[size];
        }
    };

    public DimmerResponse()
    {
    }

    protected DimmerResponse(Parcel in)
    {
        super(in);
    }

    @Override
    protected EntityParser<iDimmer> newParser()
    {
        return new DimmerParser();
    }

    /**
     * Every setter call writes into entity, so the base must have called addEntity for the current
     * Data object before its values arrive.
     */
    private static class DimmerParser extends EntityParser<iDimmer>
    {

        public DimmerParser()
        {
            super(iDimmer.class);
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader value) throws IOException
        {
            switch (key)
            {
                case "Id":
                    entity.setId(value.readLong());
                    break;

                case "IsActive":
                    entity.setActive(value.readBoolean());
                    break;

                case "Name":
                    entity.setName(value.readString());
                    break;

                case "FacilityId":
                    entity.setFacilityId(value.readLong());
                    break;

                case "DeviceGroupId":
                    entity.setDeviceGroupId(value.readLong());
                    break;

                case "DrLevel":
                    entity.setDrLevel(value.readInteger());
                    break;

                case "LightLevel":
                    entity.setLightLevel(value.readInteger());
                    break;

                case "IsDeleted":
                    entity.setDeleted(value.readBoolean());
                    break;
                case "DrStatus":
                    entity.setDrStatus(value.readInteger());
                    break;
                case "Sensor1RawData":
                    entity.setSensor1RawData(value.readInteger());
                    break;
                case "AlertCount":
                    entity.setAlertCount(value.readInteger());
                    break;
                case "LastUpdate":
                    // LastUpdate keeps the parsed Date itself, unlike the log and total parsers,
                    // which store epoch milliseconds.
                    entity.setLastUpdate(value.readDateWithPattern("EEE, dd MMM yyyy HH:mm:ss Z"));
                    break;
                case "OverrideDuration":
                    // The OverrideDuration byte code becomes a DimmerSchedule value.
                    entity.setOverrideDuration(DimmerSchedule.fromCode(value.readByte()));
                    break;
                case "Sensor2RawData":
                    entity.setSensor2RawData(value.readInteger());
                    break;
                case "SecurityMode":
                    // The SecurityMode byte code becomes a KeypadLock value.
                    entity.setSecurityMode(KeypadLock.fromCode(value.readByte()));
                    break;
                case "ProfileId":
                    entity.setProfileId(value.readLong());
                    break;
                case "IsConnected":
                    entity.setConnected(value.readBoolean());
                    break;
                case "OverrideStatus":
                    // OverrideStatus uses the same HoldMode mapping as the log entries.
                    entity.setOverrideStatus(HoldMode.fromCode(value.readByte()));
                    break;
                case "UnitMode":
                    entity.setUnitMode(value.readInteger());
                    break;
                case "Brightness":
                    entity.setBrightness(value.readInteger());
                    break;
                case "ScheduleLastUpdateUTC":
                    entity.setScheduleLastUpdateUtc(value.readDateWithPattern("EEE, dd MMM yyyy HH:mm:ss Z"));
                    break;
                case "LcdDimBrightness":
                    entity.setLcdDimBrightness(value.readInteger());
                    break;
                case "ZoneMacAddress":
                    entity.setZoneMacAddress(value.readString());
                    break;
                case "ScheduleType":
                    entity.setScheduleType(ScheduleType.fromCode(value.readByte()));
                    break;
                case "LcdDimBrightTimeout":
                    entity.setLcdDimBrightTimeout(value.readInteger());
                    break;
                case "DrEventActive":
                    entity.setDrEventActive(value.readBoolean());
                    break;
                case "ScheduleStatus":
                    // ScheduleStatus is read as an int, not a byte, before ProgramPeriod.fromCode.
                    entity.setScheduleStatus(ProgramPeriod.fromCode(value.readInteger()));
                    break;
                case "DeviceMacAddress":
                    // DeviceMacAddress fills the entity's MAC address, while ZoneMacAddress has
                    // its own setter.
                    entity.setMacAddress(value.readString());
                    break;
                case "SerialNumber":
                    entity.setSerialNumber(value.readString());
                    break;
                case "LcdDimBrightEnable":
                    entity.setLcdDimBrightEnable(value.readBoolean());
                    break;
                case "SecurityPassword":
                    entity.setSecurityPassword(value.readString());
                    break;
                case "IsOnline":
                    entity.setOnline(value.readBoolean());
                    // falls through to the default handling
                default:
                    super.onValue(key, value);
            }
        }
    }
}
