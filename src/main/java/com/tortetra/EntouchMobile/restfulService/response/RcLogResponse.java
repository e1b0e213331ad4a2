package com.tortetra.EntouchMobile.restfulService.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iRcLog;
import com.solvolor.library.common.Restful.Request.RcLogRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.Date;

/**
 * Subclass of the library's RcLogResponse that copies the returned relay log rows into the local
 * RcLog table, one row per time with the four relays as Relay1..Relay4 columns.
 */
public class RcLogResponse extends com.solvolor.library.common.Restful.Response.RcLogResponse {

    RcLogResponse() {
    }

    protected RcLogResponse(Parcel source) {
        super(source);
    }

    @Override
    public void processResponse(iRequest request, Context context) {
        super.processResponse(request, context);

        if (!isSuccessful()) return;

        // The request's device id is stamped on every row as its MacAddress key; rows are only
        // added or replaced, never removed.
        String deviceId = Long.toString(((RcLogRequest.Retrieve) request).getResourceId());
        for (iRcLog item : getItems()) {
            ((RcLog) item).values.put("MacAddress", deviceId);
        }
        TableQuery.forTable(EntouchContract.RcLogTable.class).bulkInsert(context, EntityBase.toContentValuesList(getItems()));
    }

    public static final Parcelable.Creator<RcLogResponse> CREATOR = new Parcelable.Creator<RcLogResponse>() {
        @Override
        public RcLogResponse createFromParcel(Parcel in) {
            return new RcLogResponse(in);
        }

        @Override
        public RcLogResponse[] newArray(int size) {
            return new RcLogResponse[size];
        }
    };

    /**
     * One RcLog row; each relay's values are copied in under its RelayN column names.
     */
    static class RcLog extends EntityBase implements iRcLog {

        @Override
        public void setRelay1(iRcLog.iRcRelayLog relay1) {
            putRelay(1, relay1);
        }

        @Override
        public void setRelay2(iRcLog.iRcRelayLog relay2) {
            putRelay(2, relay2);
        }

        @Override
        public void setRelay3(iRcLog.iRcRelayLog relay3) {
            putRelay(3, relay3);
        }

        @Override
        public void setRelay4(iRcLog.iRcRelayLog relay4) {
            putRelay(4, relay4);
        }

        private void putRelay(int number, iRcLog.iRcRelayLog relay) {
            RcLogEntity entity = (RcLogEntity) relay;
            values.put("Relay" + number + "IsActive", entity.values.getAsBoolean("IsActive"));
            values.put("Relay" + number + "Name", entity.values.getAsString("Name"));
            values.put("Relay" + number + "IsOnSchedule", entity.values.getAsBoolean("IsOnSchedule"));
        }

        @Override
        public void setDateTime(Date dateTime) {
            if (dateTime != null)
                values.put("DateTime", dateTime.getTime());
            else
                values.putNull("DateTime");
        }
    }

    /**
     * One relay's log values, copied into the RcLog row by RcLog.
     */
    static class RcLogEntity extends EntityBase implements iRcLog.iRcRelayLog {

        @Override
        public void setActive(Boolean active) {
            values.put("IsActive", active);
        }

        @Override
        public void setName(String name) {
            values.put("Name", name);
        }

        @Override
        public void setOnSchedule(Boolean onSchedule) {
            values.put("IsOnSchedule", onSchedule);
        }
    }
}
