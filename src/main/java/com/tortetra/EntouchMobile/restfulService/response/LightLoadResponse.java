/*
 * Keeps the local LightLoadTable in step with light-load requests, choosing the action by the
 * request's method. Search and Retrieve flatten each returned load and its relays into a single
 * row, putting relay N's fields under RelayN columns. They then call bulkInsertWithCleanUp with a
 * where clause built from the request, either a facility filter or a MAC address. Update writes
 * only the relay on/off flags the request set, matched by MacAddress. LightLoadEntity holds the
 * load's own columns plus its relay array, and RelayEntity keeps one relay's fields in a values
 * map that processResponse reads back by key.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iLightLoad;
import com.solvolor.library.common.Restful.Request.LightLoadRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import model.ScheduleType;

public class LightLoadResponse extends com.solvolor.library.common.Restful.Response.LightLoadResponse{


    public LightLoadResponse() {

    }

    protected LightLoadResponse(Parcel source) {
        super(source);
    }

    @Override
    public void processResponse(iRequest request, Context context) {
        super.processResponse(request, context);
        if (!isSuccessful()) return;

        if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create || request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Delete) {
        } else if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Search || request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve) {
            List<iLightLoad> list = getItems();

            List<ContentValues> toInsert = new LinkedList<>();
            // Each load becomes one row: the load's own values map, extended in place with its
            // relay columns.
            for (iLightLoad item : list) {
                LightLoadEntity i = (LightLoadEntity) item;
                // The inner loop needs relays to be non-null. setRelays ensures this by
                // substituting a four-slot array, so it must have been called on every load.
                byte relayCount = 0;
                for (iLightLoad.iLoadRelay relay : i.relays) {
                    // These are the defaults used when a relay slot is null: every column is null
                    // except IsPendingPush, which is false.
                    String name = null;
                    Long profileId = null;
                    Byte isOn = null;
                    boolean isPendingPush = false;
                    Byte scheduleType = null;
                    Byte pendingScheduleType = null;

                    if(relay != null) {
                        RelayEntity relayEntity = (RelayEntity) relay;
                        // These keys must match the ones RelayEntity's setters write: name,
                        // profileId, isOn, IsPendingPush, ScheduleType and PendingScheduleType.
                        name = relayEntity.values.getAsString("name");
                        profileId = relayEntity.values.getAsLong("profileId");
                        isOn = relayEntity.values.getAsByte("isOn");
                        // getAsBoolean returns null if "IsPendingPush" was never set, and unboxing
                        // that into the primitive would throw. setPendingPush always stores the
                        // key.
                        isPendingPush = relayEntity.values.getAsBoolean("IsPendingPush");
                        scheduleType = relayEntity.values.getAsByte("ScheduleType");
                        pendingScheduleType = relayEntity.values.getAsByte("PendingScheduleType");
                    }


                    // The pre-increment maps the first slot to Relay1, the second to Relay2, and
                    // so on. For relays [r, null], Relay1Name gets r's name and Relay2Name is null
                    // with Relay2IsPendingPush false. Locale.US keeps the %d digits ASCII on any
                    // device locale.
                    i.values.put(String.format(Locale.US, "Relay%dName", ++relayCount), name);
                    i.values.put(String.format(Locale.US, "Relay%dProfileId", relayCount), profileId);
                    i.values.put(String.format(Locale.US, "Relay%dIsOn", relayCount), isOn);
                    i.values.put(String.format(Locale.US, "Relay%dIsPendingPush", relayCount), isPendingPush);
                    i.values.put(String.format(Locale.US, "Relay%dScheduleType", relayCount), scheduleType);
                    // The relay's PendingScheduleType value is stored under the
                    // RelayNScheduleTypePending column.
                    i.values.put(String.format(Locale.US, "Relay%dScheduleTypePending", relayCount), pendingScheduleType);
                }
                // toInsert holds the entity's own map, so the relay columns above are part of the
                // inserted row.
                toInsert.add(i.values);
            }

            String whereClause = null;
            if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Search) {
                LightLoadRequest.Search search = (LightLoadRequest.Search)request;
                // A missing facility id gives 1=1, which matches every row; facility 42 gives
                // FacilityId = 42. The id is a Long, so Long.toString produces only digits and an
                // optional sign.
                whereClause = search.getFacilityId() == null ? "1=1" : "FacilityId = " + Long.toString(search.getFacilityId());
            } else if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Retrieve) {
                LightLoadRequest.Retrieve retrieve = (LightLoadRequest.Retrieve)request;
                // sqlEscapeString quotes the MAC address and doubles any quote inside it before it
                // is concatenated into the clause.
                whereClause = "MacAddress = " + DatabaseUtils.sqlEscapeString(retrieve.getResourceId());
            }

            TableQuery.forTable(EntouchContract.LightLoadTable.class).bulkInsertWithCleanUp(
                    context,
                    toInsert,
                    whereClause);

        } else if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update) {
            LightLoadRequest.Update update = (LightLoadRequest.Update)request;
            ContentValues values = new ContentValues();
            // Only the relays the request set are written, each as byte 1 or 0. For example, relay
            // 1 on, relay 3 off and relays 2 and 4 unset give Relay1IsOn=1 and Relay3IsOn=0 only.
            Boolean relay1On = update.getRelay1LightOn();
            if(relay1On != null) values.put("Relay1IsOn", (byte)(relay1On ? 1 : 0));
            Boolean relay2On = update.getRelay2LightOn();
            if(relay2On != null) values.put("Relay2IsOn", (byte)(relay2On ? 1 : 0));
            Boolean relay3On = update.getRelay3LightOn();
            if(relay3On != null) values.put("Relay3IsOn", (byte)(relay3On ? 1 : 0));
            Boolean relay4On = update.getRelay4LightOn();
            if(relay4On != null) values.put("Relay4IsOn", (byte)(relay4On ? 1 : 0));
            // The resource id is bound to the ? placeholder and matched against MacAddress.
            TableQuery.forTable(EntouchContract.LightLoadTable.class).where("MacAddress = ?", update.getResourceId()).update(context, values);

        }
    }


    /**
     * CREATOR is the static field Android uses to rebuild this Parcelable; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<LightLoadResponse> CREATOR = new Parcelable.Creator<LightLoadResponse>() {
        @Override
        public LightLoadResponse createFromParcel(Parcel in) {
            return new LightLoadResponse(in);
        }

        @Override
        public LightLoadResponse[] newArray(int size) {
            return new LightLoadResponse[size];
        }
    };

    static class LightLoadEntity extends EntityBase implements iLightLoad
    {
        /**
         * This field holds the parsed relays outside the values map; processResponse flattens them
         * into RelayN columns.
         */
        iLoadRelay[] relays;

        @Override
        public void setRelays(iLoadRelay[] iLoadRelays) {
            // A null argument becomes four null slots, so processResponse still writes four sets
            // of relay columns, all null except IsPendingPush, which is false.
            relays = iLoadRelays != null ? iLoadRelays : new iLoadRelay[4];
        }

        @Override
        public void setRelaysInUse(byte relaysInUse) {
            values.put("RelaysInUse", relaysInUse);
        }

        @Override
        public void setName(String name) {
            values.put("Name", name);
        }

        @Override
        public void setFacilityId(Long facilityId) {
            values.put("FacilityId", facilityId);
        }

        /**
         * A flag is stored as byte 1 or 0, or as a null column when given null; setConnected and
         * setDeleted use the same scheme.
         */
        @Override
        public void setActive(Boolean isActive) {
            if(isActive == null) values.putNull("IsActive");
            else values.put("IsActive", (byte)(isActive ? 1 : 0));
        }

        @Override
        public void setMacAddress(String macAddress) {
            values.put("MacAddress", macAddress);
        }

        @Override
        public void setAlertCount(Integer alertCount) {
            values.put("AlertCount", alertCount);
        }

        @Override
        public void setConnected(Boolean isConnected) {
            if(isConnected == null) values.putNull("IsConnected");
            else values.put("IsConnected", (byte)(isConnected ? 1 : 0));
        }

        @Override
        public void setId(Long id) {
            values.put("_id", id);
        }

        @Override
        public void setDeleted(Boolean isDeleted) {
            if(isDeleted == null) values.putNull("IsDeleted");
            else values.put("IsDeleted", (byte)(isDeleted ? 1 : 0));
        }

        @Override
        public void setSerialNumber(String serialNumber) {
            values.put("SerialNumber", serialNumber);
        }
    }

    /**
     * This entity's keys mix cases (name, profileId, isOn next to IsPendingPush and ScheduleType),
     * and processResponse reads them back by these exact strings.
     */
    static class RelayEntity extends EntityBase implements iLightLoad.iLoadRelay
    {

        @Override
        public void setName(String name) {
            values.put("name", name);
        }

        @Override
        public void setScheduleTypePending(ScheduleType pendingScheduleType) {
            if(pendingScheduleType == null) values.putNull("PendingScheduleType");
            else values.put("PendingScheduleType", pendingScheduleType.code);
        }

        @Override
        public void setOn(Boolean isOn) {
            // isOn is stored as byte 1 or 0 so that getAsByte in processResponse reads it back as
            // a Byte.
            if(isOn == null) values.putNull("isOn");
            else values.put("isOn", (byte)(isOn ? 1 : 0));
        }

        @Override
        public void setPendingPush(boolean isPendingPush) {
            values.put("IsPendingPush", isPendingPush);
        }

        @Override
        public void setScheduleType(ScheduleType scheduleType) {
            if(scheduleType == null) values.putNull("ScheduleType");
            else values.put("ScheduleType", scheduleType.code);
        }

        @Override
        public void setProfileId(Long profileId) {
            values.put("profileId", profileId);
        }

    }
}
