package com.tortetra.EntouchMobile.restfulService.response;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iSensorLog;
import com.solvolor.library.common.Restful.Request.SensorLogRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclass of the library's SensorLogResponse that writes each sensor category into SensorLog, its
 * sensors into SensorEntry and their readings into SensorLogEntry. The facility is the one the
 * request names.
 */
public class SensorLogResponse extends com.solvolor.library.common.Restful.Response.SensorLogResponse {

    SensorLogResponse() {
    }

    protected SensorLogResponse(Parcel source) {
        super(source);
    }

    @Override
    public void processResponse(iRequest request, Context context) {
        super.processResponse(request, context);

        if (!isSuccessful()) return;

        long facilityId = ((SensorLogRequest.Retrieve) request).getResourceId();
        List<ContentValues> categories = new LinkedList<>();
        List<ContentValues> sensors = new LinkedList<>();
        List<ContentValues> readings = new LinkedList<>();
        for (iSensorLog item : getItems()) {
            SensorLog category = (SensorLog) item;
            // A category without an index is stored as -1, which the readers skip.
            Integer categoryIndex = category.values.getAsInteger("CategoryIndex");
            if (categoryIndex == null) {
                categoryIndex = -1;
                category.values.put("CategoryIndex", categoryIndex);
            }
            category.values.put("FacilityId", facilityId);
            categories.add(category.values);

            if (category.entries == null)
                continue;
            for (iSensorLog.iSensorEntry e : category.entries) {
                SensorEntry entry = (SensorEntry) e;
                // The sensor's row id packs the facility id with the sensor number, so the same
                // sensor keeps its id across fetches; facility 1's sensor 3 is 1003. The graph
                // screen reads the id as an int.
                Integer number = entry.values.getAsInteger("Number");
                long entryId = facilityId * 1000 + (number != null ? number : 0);
                entry.values.remove("Number");
                entry.values.put("_id", entryId);
                entry.values.put("fk_FacilityId", facilityId);
                entry.values.put("fk_CategoryIndex", categoryIndex);
                sensors.add(entry.values);

                if (entry.logs == null)
                    continue;
                for (iSensorLog.iSensorLogEntry l : entry.logs) {
                    SensorLogEntry reading = (SensorLogEntry) l;
                    // A reading without a time has no key and is dropped.
                    if (reading.values.getAsLong("LogDate") == null)
                        continue;
                    reading.values.put("fk_EntryId", entryId);
                    readings.add(reading.values);
                }
            }
        }
        TableQuery.forTable(EntouchContract.SensorLogTable.class).bulkInsert(context, categories);
        TableQuery.forTable(EntouchContract.SensorEntryTable.class).bulkInsert(context, sensors);
        TableQuery.forTable(EntouchContract.SensorLogEntryTable.class).bulkInsert(context, readings);
    }

    public static final Parcelable.Creator<SensorLogResponse> CREATOR = new Parcelable.Creator<SensorLogResponse>() {
        @Override
        public SensorLogResponse createFromParcel(Parcel in) {
            return new SensorLogResponse(in);
        }

        @Override
        public SensorLogResponse[] newArray(int size) {
            return new SensorLogResponse[size];
        }
    };

    /**
     * One SensorLog row (a sensor category) and the sensors listed under it.
     */
    static class SensorLog extends EntityBase implements iSensorLog {

        iSensorLog.iSensorEntry[] entries;

        @Override
        public void setSensorCategory(Integer sensorCategory) {
            values.put("SensorCategory", sensorCategory);
        }

        @Override
        public void setCategoryIndex(Integer categoryIndex) {
            values.put("CategoryIndex", categoryIndex);
        }

        @Override
        public void setSensorEntries(iSensorLog.iSensorEntry[] sensorEntries) {
            this.entries = sensorEntries;
        }

        @Override
        public void setCategoryName(String categoryName) {
            values.put("CategoryName", categoryName);
        }
    }

    /**
     * One SensorEntry row and its readings. The sensor number is kept only to build the row id.
     */
    static class SensorEntry extends EntityBase implements iSensorLog.iSensorEntry {

        iSensorLog.iSensorLogEntry[] logs;

        @Override
        public void setLogs(iSensorLog.iSensorLogEntry[] logs) {
            this.logs = logs;
        }

        @Override
        public void setKey(String key) {
        }

        @Override
        public void setNumber(Integer number) {
            values.put("Number", number);
        }

        @Override
        public void setActiveLabel(String activeLabel) {
            values.put("ActiveLabel", activeLabel);
        }

        @Override
        public void setName(String name) {
            values.put("SensorName", name);
        }

        @Override
        public void setInactiveLabel(String inactiveLabel) {
            values.put("InActiveLabel", inactiveLabel);
        }

        @Override
        public void setDigitalInput(Boolean digitalInput) {
            values.put("IsDigital", digitalInput != null && digitalInput ? 1 : 0);
        }
    }

    /**
     * One SensorLogEntry row, a single reading of a sensor.
     */
    static class SensorLogEntry extends EntityBase implements iSensorLog.iSensorLogEntry {

        @Override
        public void setValue(Integer value) {
            values.put("Value", value);
        }

        @Override
        public void setConnected(Boolean connected) {
            values.put("IsConnected", connected != null && connected ? 1 : 0);
        }

        @Override
        public void setTimeLog(Date timeLog) {
            if (timeLog != null)
                values.put("LogDate", timeLog.getTime());
            else
                values.putNull("LogDate");
        }
    }
}
