/*
 * Applies HvacEvent changes to the local HvacEventTable, choosing the database action by the
 * request's method. After the superclass processing and a success check, Create inserts the first
 * returned event and Search bulk-inserts every returned event. Update builds the changed columns
 * from the request itself rather than from the response. Delete removes the row whose _id matches
 * the request. HvacEventEntity collects one event's columns in the values map from EntityBase, and
 * the Create branch reads that map directly.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iHvacEvent;
import com.solvolor.library.common.Restful.Request.HvacEventRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.List;

import model.TemperatureUnit;

public class HvacEventResponse extends com.solvolor.library.common.Restful.Response.HvacEventResponse {

    public static Parcelable.Creator<HvacEventResponse> CREATOR = new Parcelable.Creator<HvacEventResponse>() {
        @Override
        public HvacEventResponse createFromParcel(Parcel in) {
            return new HvacEventResponse(in);
        }

        @Override
        public HvacEventResponse[] newArray(int size) {
            return new HvacEventResponse[size];
        }

    };

    public HvacEventResponse() {
    }

    /**
     * The superclass does all the reading from the Parcel, and CREATOR builds instances through
     * this constructor.
     */
    protected HvacEventResponse(Parcel in) {
        super(in);

    }

    @Override
    public void processResponse(iRequest request, Context context) {
        super.processResponse(request, context);
        if (!isSuccessful()) return;

        // Only the first returned item is inserted, and an empty list inserts nothing. The cast
        // requires the items to be HvacEventEntity instances; anything else throws
        // ClassCastException.
        if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create) {
            List<iHvacEvent> result = getItems();
            if (!result.isEmpty()) {
                TableQuery.forTable(EntouchContract.HvacEventTable.class).insert(context, ((HvacEventEntity) result.get(0)).values);
            }
        } else if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Search) {
            TableQuery.forTable(EntouchContract.HvacEventTable.class).bulkInsert(context, EntityBase.toContentValuesList(getItems()));
        } else if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update) {
            // The request must be a HvacEventRequest.Update, or this cast throws
            // ClassCastException.
            HvacEventRequest.Update u = (HvacEventRequest.Update) request;
            // tmp falls back to F when the request has no scale, but TempScale itself is written
            // only when the request set one.
            TemperatureUnit tmp = u.getTempScale() != null ? u.getTempScale() : TemperatureUnit.F;
            ContentValues values = new ContentValues();
            if (u.getTempScale() != null) values.put("TempScale", tmp.code);
            // Dates are stored as epoch milliseconds. A null field leaves its column untouched
            // rather than clearing it, so values holds only the columns the request changed.
            if (u.getStartDate() != null) values.put("StartDateTime", u.getStartDate().getTime());
            if (u.getEndDate() != null) values.put("EndDateTime", u.getEndDate().getTime());
            // byteValue narrows the set point to a byte before it is converted, so only values
            // from -128 to 127 pass through unchanged; 200, for instance, becomes -56. When the
            // request has no scale, this call is F.convert(F, x).
            if (u.getCoolSetPoint() != null)
                values.put("CoolSetPoint", tmp.convert(TemperatureUnit.F, u.getCoolSetPoint().byteValue()));
            if (u.getHeatSetPoint() != null) values.put("HeatSetPoint", tmp.convert(TemperatureUnit.F, u.getHeatSetPoint().byteValue()));
            if (u.getOccupiedStatus() != null) values.put("IsOccupied", u.getOccupiedStatus());
            // The event id is bound to the ? placeholder instead of being concatenated into the
            // clause.
            TableQuery.forTable(EntouchContract.HvacEventTable.class).where("_id = ?", u.getHvacEventId()).update(context, values);
        } else if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Delete) {
            // The request must be a HvacEventRequest.Delete for this cast to succeed. The row is
            // then matched by _id the same way as in Update.
            HvacEventRequest.Delete d = (HvacEventRequest.Delete) request;
            TableQuery.forTable(EntouchContract.HvacEventTable.class).where("_id = ?", d.getHvacEventId()).delete(context);
        }
    }


    /**
     * Several keys differ from the setter names: setZoneMacAddress writes MiWiMacAddress,
     * setEventPeriod writes Period, and setOccupiedStatus writes IsOccupied. setId writes _id, the
     * column that Update and Delete match on.
     */
    public static class HvacEventEntity extends EntityBase implements iHvacEvent {

        @Override
        public void setHvacMode(Integer hvacMode) {
            values.put("HvacMode", hvacMode);
        }

        @Override
        public void setEventDuration(Integer eventDuration) {
            values.put("EventDuration", eventDuration);
        }

        @Override
        public void setId(Long id) {
            values.put("_id", id);
        }

        @Override
        public void setEventPeriod(Integer period) {
            values.put("Period", period);
        }

        @Override
        public void setZoneMacAddress(String miWiMacAddress) {
            values.put("MiWiMacAddress", miWiMacAddress);
        }

        @Override
        public void setHeatSetPoint(Integer heatSetPoint) {
            values.put("HeatSetPoint", heatSetPoint);
        }

        @Override
        public void setOccupiedStatus(Boolean isOccupied) {
            values.put("IsOccupied", isOccupied);
        }

        @Override
        public void setCoolSetPoint(Integer coolSetPoint) {
            values.put("CoolSetPoint", coolSetPoint);
        }

        @Override
        public void setStartDateTime(Long startDateTime) {
            values.put("StartDateTime", startDateTime);
        }

        @Override
        public void setTempScale(Integer tempScale) {
            values.put("TempScale", tempScale);
        }

        @Override
        public void setEndDateTime(Long endDateTime) {
            values.put("EndDateTime", endDateTime);
        }
    }

}
