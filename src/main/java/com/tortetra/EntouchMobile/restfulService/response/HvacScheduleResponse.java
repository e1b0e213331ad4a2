/*
 * Writes HvacSchedule entries for one MAC resource into the local HvacScheduleTable, switching on
 * the request's method. Retrieve tags every returned entry with IsAdvanced = 0 and the request's
 * resource id as MiWiMacAddress. It then calls bulkInsertWithCleanUp with a where clause that
 * names that same id and flag. Update ignores the response items and rebuilds the full grid of 7
 * days by 4 periods from the request. Methods without a case write nothing, and
 * HvacScheduleItemEntity holds one parsed entry's columns in the values map from EntityBase.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iHvacSchedule;
import com.solvolor.library.common.Restful.Request.HvacScheduleRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.LinkedList;
import java.util.List;

import model.Occupancy;
import model.TemperatureUnit;

public class HvacScheduleResponse extends com.solvolor.library.common.Restful.Response.HvacScheduleResponse {

    HvacScheduleResponse(){}
    protected HvacScheduleResponse(Parcel source) {
        super(source);
    }

    @Override
    public void processResponse(iRequest request, Context context) {
        super.processResponse(request, context);
        if (!isSuccessful()) return;

        // Only Retrieve and Update have cases, so any other request method leaves the table
        // untouched.
        switch (request.getMethod()) {
            case Retrieve:
                // The request must be a HvacScheduleRequest.Retrieve, or this cast throws
                // ClassCastException.
                HvacScheduleRequest.Retrieve r = (HvacScheduleRequest.Retrieve) request;
                List<ContentValues> values = new LinkedList<>();
                for(iHvacSchedule e: getItems()){
                    HvacScheduleItemEntity s = (HvacScheduleItemEntity)e;
                    // sValues is the entity's own ContentValues object, not a copy, so the puts
                    // below change the entity itself.
                    ContentValues sValues = s.values;
                    // These two puts replace whatever IsAdvanced and MiWiMacAddress the parser had
                    // set, so every row carries the requested resource id.
                    sValues.put("IsAdvanced", 0);
                    sValues.put("MiWiMacAddress", r.getResourceId());
                    values.add(sValues);
                }

                // sqlEscapeString wraps the id in single quotes and doubles any quote inside it,
                // so ab'c becomes 'ab''c'. The clause selects the same MAC and IsAdvanced value
                // that was just written into every row.
                TableQuery.forTable(EntouchContract.HvacScheduleTable.class).bulkInsertWithCleanUp(
                        context,
                        values,
                        "MiWiMacAddress = " + DatabaseUtils.sqlEscapeString(r.getResourceId()) + " AND IsAdvanced = 0");
                break;
            case Update:
                HvacScheduleRequest.Update u = (HvacScheduleRequest.Update) request;
                String macAddress = u.getResourceId();
                // With no temperature unit in the request, F is used both for the TempScale column
                // and as the converting unit.
                TemperatureUnit tempScale = u.getTemperature() != null ? u.getTemperature() : TemperatureUnit.F;
                List<ContentValues> valuesList = new LinkedList<>();
                // The loops produce 7 × 4 = 28 rows, all written by a single bulkInsert with no
                // clean-up clause.
                for(byte day = 0; day < 7; day++){
                    for(byte period = 0; period < 4; period++){
                        // The row is added to the list before it is filled; because the list holds
                        // the reference, the puts that follow still end up in the inserted row.
                        ContentValues toAdd = new ContentValues();
                        valuesList.add(toAdd);
                        toAdd.put("IsAdvanced", 0);
                        toAdd.put("MiWiMacAddress", macAddress);
                        toAdd.put("TempScale", tempScale.code);
                        // getEntry must return an entry for every day and period pair, since
                        // isSkipped is called on the result without a null check.
                        HvacScheduleRequest.HvacScheduleEntry entry = u.getEntry(day, period);
                        // IsSkipped is stored as byte 1 or 0 here, while the entity's setSkipped
                        // stores a boolean under the same key.
                        toAdd.put("IsSkipped", entry.isSkipped() ? (byte)1 : (byte)0);
                        toAdd.put("StartHour", (int) entry.getStartHour());
                        toAdd.put("StartMinute", (int) entry.getStartMinute());
                        // DayOfTheWeek and Period come from the entry itself, not from the loop
                        // counters.
                        toAdd.put("DayOfTheWeek", entry.getDayOfWeek());
                        toAdd.put("Period", entry.getPeriod());
                        // Each set point passes through tempScale.convert with F as the target,
                        // the same call pattern used in the HvacEvent update.
                        toAdd.put("HeatSetPoint", tempScale.convert(TemperatureUnit.F, entry.getHeatSetPoint()));
                        toAdd.put("CoolSetPoint", tempScale.convert(TemperatureUnit.F, entry.getCoolSetPoint()));
                        // A null occupancy status is stored as a null column; otherwise its code
                        // is stored.
                        toAdd.put("OccupancyStatus", entry.getOccupancyStatus() != null ? entry.getOccupancyStatus().code : null);
                    }
                }
                TableQuery.forTable(EntouchContract.HvacScheduleTable.class).bulkInsert(context, valuesList);
                break;
        }
    }


    public static final Parcelable.Creator<HvacScheduleResponse> CREATOR = new Parcelable.Creator<HvacScheduleResponse>() {
        @Override
        public HvacScheduleResponse createFromParcel(Parcel in) {
            return new HvacScheduleResponse(in);
        }

        @Override
        public HvacScheduleResponse[] newArray(int size) {
            return new HvacScheduleResponse[size];
        }
    };

    /**
     * The byte setters store the raw byte. setTempScale and setOccupancyStatus store the enum's
     * code and write a null column when given null.
     */
    static class HvacScheduleItemEntity extends EntityBase implements iHvacSchedule
    {
        @Override
        public void setCoolSetPoint(byte coolSetPoint) {
            values.put("CoolSetPoint", coolSetPoint);
        }

        @Override
        public void setOccupancyStatus(Occupancy occupancyStatus) {
            if (occupancyStatus != null) {
                values.put("OccupancyStatus", occupancyStatus.code);
            }
            else{
                values.putNull("OccupancyStatus");
            }
        }

        @Override
        public void setStartMinute(byte startMinute) {
            values.put("StartMinute", startMinute);
        }

        @Override
        public void setHeatSetPoint(byte heatSetPoint) {
            values.put("HeatSetPoint", heatSetPoint);
        }

        @Override
        public void setDayOfWeek(byte dayOfTheWeek) {
            values.put("DayOfTheWeek", dayOfTheWeek);
        }

        @Override
        public void setStartHour(byte startHour) {
            values.put("StartHour", startHour);
        }

        @Override
        public void setMacAddress(String miWiMacAddress) {
            values.put("MiWiMacAddress", miWiMacAddress);
        }

        @Override
        public void setTempScale(TemperatureUnit tempScale) {
            if (tempScale != null) {
                values.put("TempScale", tempScale.code);
            }
            else{
                values.putNull("TempScale");
            }
        }

        @Override
        public void setPeriod(byte period) {
            values.put("Period", period);
        }

        @Override
        public void setSkipped(boolean isSkipped) {
            values.put("IsSkipped", isSkipped);
        }
    }


}
