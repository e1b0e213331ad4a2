package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDimmer;

import json.JsonStreamReader;

import java.io.IOException;

import model.DimmerSchedule;
import model.HoldMode;
import model.KeypadLock;
import model.ProgramPeriod;
import model.ScheduleType;

/**
 * Response whose items are dimmer devices with their state, schedule and lock settings.
 */
public class DimmerResponse extends EntouchResponseBase<iDimmer>
{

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
     * Maps each known dimmer field to its setter; coded values are converted through the model
     * enums' fromCode.
     */
    private static class DimmerParser extends EntityParser<iDimmer>
    {

        public DimmerParser()
        {
            super(iDimmer.class);
        }

        @Override
        public void onValue(String key, JsonStreamReader.Value value) throws IOException
        {
            switch (key)
            {
                case "Id":
                    entity.setId(value.getLong());
                    break;

                case "IsActive":
                    entity.setActive(value.getBoolean());
                    break;

                case "Name":
                    entity.setName(value.getString());
                    break;

                case "FacilityId":
                    entity.setFacilityId(value.getLong());
                    break;

                case "DeviceGroupId":
                    entity.setDeviceGroupId(value.getLong());
                    break;

                case "DrLevel":
                    entity.setDrLevel(value.getInt());
                    break;

                case "LightLevel":
                    entity.setLightLevel(value.getInt());
                    break;

                case "IsDeleted":
                    entity.setDeleted(value.getBoolean());
                    break;
                case "DrStatus":
                    entity.setDrStatus(value.getInt());
                    break;
                case "Sensor1RawData":
                    entity.setSensor1RawData(value.getInt());
                    break;
                case "AlertCount":
                    entity.setAlertCount(value.getInt());
                    break;
                case "LastUpdate":
                    // Both update times use the RFC 1123 style pattern, for example "Tue, 03 Jun
                    // 2014 10:15:00 +0000".
                    entity.setLastUpdate(value.getDateFromPattern("EEE, dd MMM yyyy HH:mm:ss Z"));
                    break;
                case "OverrideDuration":
                    entity.setOverrideDuration(DimmerSchedule.fromCode(value.getCode()));
                    break;
                case "Sensor2RawData":
                    entity.setSensor2RawData(value.getInt());
                    break;
                case "SecurityMode":
                    entity.setSecurityMode(KeypadLock.fromCode(value.getCode()));
                    break;
                case "ProfileId":
                    entity.setProfileId(value.getLong());
                    break;
                case "IsConnected":
                    entity.setConnected(value.getBoolean());
                    break;
                case "OverrideStatus":
                    entity.setOverrideStatus(HoldMode.fromCode(value.getCode()));
                    break;
                case "UnitMode":
                    entity.setUnitMode(value.getInt());
                    break;
                case "Brightness":
                    entity.setBrightness(value.getInt());
                    break;
                case "ScheduleLastUpdateUTC":
                    entity.setScheduleLastUpdateUtc(value.getDateFromPattern("EEE, dd MMM yyyy HH:mm:ss Z"));
                    break;
                case "LcdDimBrightness":
                    entity.setLcdDimBrightness(value.getInt());
                    break;
                case "ZoneMacAddress":
                    entity.setZoneMacAddress(value.getString());
                    break;
                case "ScheduleType":
                    entity.setScheduleType(ScheduleType.fromCode(value.getCode()));
                    break;
                case "LcdDimBrightTimeout":
                    entity.setLcdDimBrightTimeout(value.getInt());
                    break;
                case "DrEventActive":
                    entity.setDrEventActive(value.getBoolean());
                    break;
                case "ScheduleStatus":
                    // Status is read as an int, unlike the other enum fields, which are read as
                    // codes.
                    entity.setScheduleStatus(ProgramPeriod.fromCode(value.getInt()));
                    break;
                case "DeviceMacAddress":
                    entity.setMacAddress(value.getString());
                    break;
                case "SerialNumber":
                    entity.setSerialNumber(value.getString());
                    break;
                case "LcdDimBrightEnable":
                    entity.setLcdDimBrightEnable(value.getBoolean());
                    break;
                case "SecurityPassword":
                    entity.setSecurityPassword(value.getString());
                    break;
                // This case also calls the base handler, so the value reaches both the entity and
                // the superclass.
                case "IsOnline":
                    entity.setOnline(value.getBoolean());
                    // falls through to the default handling
                default:
                    super.onValue(key, value);
            }
        }
    }
}
