package com.tortetra.EntouchMobile.restfulService.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iRemoteSensor;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.RemoteSensorResponse;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.LinkedList;
import java.util.List;

import model.BatteryLevel;
import model.PowerSource;

/**
 * Subclass of the library's RemoteSensorResponse that writes the remote sensor modules into the
 * local Rsm table, one row per module with its four sensors as Relay1..Relay4 columns.
 */
public class RsmResponse extends RemoteSensorResponse {

    RsmResponse() {
    }

    protected RsmResponse(Parcel source) {
        super(source);
    }

    @Override
    public void processResponse(iRequest request, Context context) {
        super.processResponse(request, context);

        if (!isSuccessful()) return;

        // Each module's sensor values already carry their RelayN column names, so they are merged
        // straight into the module's row. Rows are only added or replaced, never removed.
        List<iRemoteSensor> items = getItems();
        for (iRemoteSensor item : items) {
            RemoteSensorEntity sensor = (RemoteSensorEntity) item;
            if (sensor.relays != null) {
                for (iRemoteSensor.iRemoteRelay relay : sensor.relays) {
                    if (relay != null)
                        sensor.values.putAll(((RemoteSensorRelayEntity) relay).values);
                }
            }
        }
        TableQuery.forTable(EntouchContract.RsmTable.class).bulkInsert(context, EntityBase.toContentValuesList(items));
    }

    public static final Parcelable.Creator<RsmResponse> CREATOR = new Parcelable.Creator<RsmResponse>() {
        @Override
        public RsmResponse createFromParcel(Parcel in) {
            return new RsmResponse(in);
        }

        @Override
        public RsmResponse[] newArray(int size) {
            return new RsmResponse[size];
        }
    };

    /**
     * One Rsm row keyed by Rsm column name. Mac address, serial number and active flag have no
     * column and are dropped.
     */
    static class RemoteSensorEntity extends EntityBase implements iRemoteSensor {

        iRemoteSensor.iRemoteRelay[] relays;

        @Override
        public void setRelays(iRemoteSensor.iRemoteRelay[] relays) {
            this.relays = relays;
        }

        @Override
        public void setPlatform(PowerSource platform) {
            if (platform != null)
                values.put("DevicePlatform", platform.code);
            else
                values.putNull("DevicePlatform");
        }

        /**
         * The raw ADC level is stored, since the reader turns it back into a BatteryLevel.
         */
        @Override
        public void setBattery(BatteryLevel battery) {
            if (battery != null)
                values.put("BatteryStatus", battery.getRawLevel());
            else
                values.putNull("BatteryStatus");
        }

        @Override
        public void setSerialNumber(String serialNumber) {
        }

        @Override
        public void setFacilityId(Long facilityId) {
            values.put("FacilityId", facilityId);
        }

        @Override
        public void setConnected(Boolean connected) {
            values.put("IsConnected", connected != null && connected ? 1 : 0);
        }

        @Override
        public void setMacAddress(String macAddress) {
        }

        @Override
        public void setId(Long id) {
            values.put("_id", id);
        }

        @Override
        public void setActive(Boolean active) {
        }

        @Override
        public void setAlertCount(Integer alertCount) {
            values.put("AlertCount", alertCount);
        }

        @Override
        public void setDeleted(Boolean deleted) {
            values.put("IsDeleted", deleted != null && deleted ? 1 : 0);
        }

        @Override
        public void setName(String name) {
            values.put("Name", name);
        }
    }

    /**
     * One sensor slot of a module. setIndex runs first (the parser numbers the slots 1 to 4), so
     * every value is kept under its RelayN column name. Profile id, output state, type, active on
     * open and display scale have no column and are dropped.
     */
    static class RemoteSensorRelayEntity extends EntityBase implements iRemoteSensor.iRemoteRelay {

        String prefix = "Relay";

        @Override
        public void setIndex(int index) {
            this.prefix = "Relay" + index;
        }

        @Override
        public void setProfileId(Long profileId) {
        }

        @Override
        public void setName(String name) {
            values.put(prefix + "Name", name);
        }

        @Override
        public void setOutputState(Integer outputState) {
        }

        @Override
        public void setCategory(Integer category) {
            values.put(prefix + "CategoryId", category);
        }

        @Override
        public void setType(Integer type) {
        }

        @Override
        public void setActiveOnOpen(Boolean activeOnOpen) {
        }

        @Override
        public void setDisplayTempScale(Integer displayTempScale) {
        }

        @Override
        public void setNumericValue(Integer numericValue) {
            values.put(prefix + "Value", numericValue);
        }

        @Override
        public void setInactiveLabel(String inactiveLabel) {
            values.put(prefix + "InActiveLabel", inactiveLabel);
        }

        @Override
        public void setActiveLabel(String activeLabel) {
            values.put(prefix + "ActiveLabel", activeLabel);
        }

        @Override
        public void setDigitalInput(Boolean digitalInput) {
            values.put(prefix + "IsDigitalInput", digitalInput != null && digitalInput ? 1 : 0);
        }
    }
}
