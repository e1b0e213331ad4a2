/*
 * The library's parser fills the entity classes below through their setters, and each setter
 * writes into the ContentValues map inherited from EntityBase under a local column name. Once the
 * library's own handling has run and reported success, processResponse hands those maps to
 * TableQuery bulk inserts. The basic reply stores its items as they are. The advanced reply walks
 * each schedule's nested slot and offset lists, stamps the address taken from the request's path
 * on every map, and inserts the two lists into their tables. Setter order matters only in
 * AdvancedLightingScheduleOffset, where the daily flag must be set before the offset.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iLightingSchedule;
import com.solvolor.library.common.Restful.Request.AdvancedLightingScheduleRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.LinkedList;
import java.util.List;

import model.ShadeAction;

/**
 * Holder of the lighting schedule responses and their entities. Basic schedules and the timed
 * slots of advanced schedules go to the LightingSchedule table (IsAdvanced 0 or 1); the offsets of
 * advanced schedules go to the AdvancedLightingSchedule table.
 */
public class LightingScheduleResponse {

    /**
     * Basic lighting schedule reply: each returned slot is stored under its device's address.
     * Rows are only added or replaced, never removed.
     */
    public static class BasicLightingScheduleResponse extends com.solvolor.library.common.Restful.Response.LightingScheduleResponse {

        BasicLightingScheduleResponse() {
        }

        /**
         * Used by CREATOR below to rebuild the reply from a Parcel.
         */
        protected BasicLightingScheduleResponse(Parcel source) {
            super(source);
        }

        @Override
        public void processResponse(iRequest request, Context context) {
            // The library's processing runs before anything is stored; on an unsuccessful reply
            // nothing is written.
            super.processResponse(request, context);

            if (!isSuccessful()) return;

            // For LightScheduleEntity items, each row already carries IsAdvanced 0 from the
            // constructor and its device address from setDeviceMacAddress, so nothing is stamped
            // here, unlike the advanced reply.
            TableQuery.forTable(EntouchContract.LightingScheduleTable.class).bulkInsert(context, EntityBase.toContentValuesList(getItems()));
        }

        /**
         * Required by Parcelable; it rebuilds the reply through the protected Parcel constructor.
         */
        public static final Parcelable.Creator<BasicLightingScheduleResponse> CREATOR = new Parcelable.Creator<BasicLightingScheduleResponse>() {
            @Override
            public BasicLightingScheduleResponse createFromParcel(Parcel in) {
                return new BasicLightingScheduleResponse(in);
            }

            @Override
            public BasicLightingScheduleResponse[] newArray(int size) {
                return new BasicLightingScheduleResponse[size];
            }
        };
    }

    /**
     * Advanced lighting schedule reply: the entity carries no device address, so the one the
     * request names is stamped on every row. Rows are only added or replaced, never removed.
     */
    public static class AdvancedLightingScheduleResponse extends com.solvolor.library.common.Restful.Response.AdvancedLightingScheduleResponse {

        AdvancedLightingScheduleResponse() {
        }

        protected AdvancedLightingScheduleResponse(Parcel source) {
            super(source);
        }

        @Override
        public void processResponse(iRequest request, Context context) {
            super.processResponse(request, context);

            if (!isSuccessful()) return;

            // The request must be a Retrieve or an Update, since any other type fails the cast
            // with a ClassCastException; its path is what gets stored as MiWiMacAddress.
            String macAddress = request instanceof AdvancedLightingScheduleRequest.Retrieve
                    ? ((AdvancedLightingScheduleRequest.Retrieve) request).getPath()
                    : ((AdvancedLightingScheduleRequest.Update) request).getPath();
            List<ContentValues> schedules = new LinkedList<>();
            List<ContentValues> offsets = new LinkedList<>();
            // Each item must be an AdvancedLightingSchedule, each slot an
            // AdvancedLightingScheduleWithOffset, and each offset an
            // AdvancedLightingScheduleOffset. The entities' own values maps are changed in place
            // and added to the lists, not copied.
            for (iLightingSchedule.iAdvancedLightingSchedule item : getItems()) {
                AdvancedLightingSchedule schedule = (AdvancedLightingSchedule) item;
                if (schedule.schedules != null) {
                    for (iLightingSchedule.iAdvancedLightingSchedule.iSchedule s : schedule.schedules) {
                        ContentValues values = ((AdvancedLightingScheduleWithOffset) s).values;
                        values.put("MiWiMacAddress", macAddress);
                        // AdvancedLightingScheduleWithOffset never sets IsAdvanced itself, so this
                        // mark is what tells these rows from basic ones in the shared
                        // LightingSchedule table.
                        values.put("IsAdvanced", 1);
                        schedules.add(values);
                    }
                }
                if (schedule.offsets != null) {
                    for (iLightingSchedule.iAdvancedLightingSchedule.iOffset o : schedule.offsets) {
                        ContentValues values = ((AdvancedLightingScheduleOffset) o).values;
                        values.put("MiWiMacAddress", macAddress);
                        offsets.add(values);
                    }
                }
            }
            // Slots and offsets go to different tables in two separate inserts, slots first.
            TableQuery.forTable(EntouchContract.LightingScheduleTable.class).bulkInsert(context, schedules);
            TableQuery.forTable(EntouchContract.AdvancedLightingScheduleTable.class).bulkInsert(context, offsets);
        }

        public static final Parcelable.Creator<AdvancedLightingScheduleResponse> CREATOR = new Parcelable.Creator<AdvancedLightingScheduleResponse>() {
            @Override
            public AdvancedLightingScheduleResponse createFromParcel(Parcel in) {
                return new AdvancedLightingScheduleResponse(in);
            }

            @Override
            public AdvancedLightingScheduleResponse[] newArray(int size) {
                return new AdvancedLightingScheduleResponse[size];
            }
        };
    }

    /**
     * One basic LightingSchedule row. A null start hour or minute stays NULL, which the readers
     * show as a skipped slot.
     */
    static class LightScheduleEntity extends EntityBase implements iLightingSchedule.iBasicLightingSchedule {

        LightScheduleEntity() {
            // Set at construction so every basic row is marked 0; no setter writes IsAdvanced
            // afterwards.
            values.put("IsAdvanced", 0);
        }

        @Override
        public void setDayOfWeek(Byte dayOfWeek) {
            values.put("DayOfWeek", dayOfWeek);
        }

        @Override
        public void setDeviceMacAddress(String deviceMacAddress) {
            values.put("MiWiMacAddress", deviceMacAddress);
        }

        /**
         * The zone address has no column and is dropped.
         */
        @Override
        public void setZoneMacAddress(String zoneMacAddress) {
        }

        @Override
        public void setPeriod(Byte period) {
            values.put("Period", period);
        }

        @Override
        public void setStartHour(Short startHour) {
            values.put("Hour", startHour);
        }

        @Override
        public void setStartMinute(Short startMinute) {
            values.put("Minutes", startMinute);
        }

        @Override
        public void setRelayIsOn(Boolean relayIsOn) {
            // A null flag is stored as 0 (off), whereas a null Hour or Minutes keeps its NULL.
            values.put("IsOn", relayIsOn != null && relayIsOn ? 1 : 0);
        }

        @Override
        public void setRelayPosition(Byte relayPosition) {
            values.put("RelayPosition", relayPosition);
        }
    }

    /**
     * An advanced lighting schedule: its timed slots and its offsets.
     */
    static class AdvancedLightingSchedule extends EntityBase implements iLightingSchedule.iAdvancedLightingSchedule {

        /**
         * Both lists stay null when the parser never calls the setters, and processResponse skips
         * a null list.
         */
        List<iLightingSchedule.iAdvancedLightingSchedule.iSchedule> schedules;
        List<iLightingSchedule.iAdvancedLightingSchedule.iOffset> offsets;

        @Override
        public void setSchedules(List<iLightingSchedule.iAdvancedLightingSchedule.iSchedule> schedules) {
            this.schedules = schedules;
        }

        @Override
        public void setOffsets(List<iLightingSchedule.iAdvancedLightingSchedule.iOffset> offsets) {
            this.offsets = offsets;
        }
    }

    /**
     * One advanced LightingSchedule row. The slot time arrives in minutes of the day and is stored
     * as Hour and Minutes; a null time stays NULL, a skipped slot.
     */
    static class AdvancedLightingScheduleWithOffset extends EntityBase implements iLightingSchedule.iAdvancedLightingSchedule.iSchedule {

        @Override
        public void setPeriod(Integer period) {
            values.put("Period", period);
        }

        @Override
        public void setDay(Integer day) {
            values.put("DayOfWeek", day);
        }

        @Override
        public void setMinutes(Integer minutes) {
            // The minutes of the day are split by integer division and remainder: 390 gives Hour 6
            // and Minutes 30. A null time leaves both columns NULL.
            values.put("Hour", minutes != null ? minutes / 60 : null);
            values.put("Minutes", minutes != null ? minutes % 60 : null);
        }

        @Override
        public void setOffset(Integer offset) {
            values.put("Offset", offset);
        }

        @Override
        public void setEvent(ShadeAction event) {
            // The action is stored by its numeric code; a null event gives NULL.
            values.put("Event", event != null ? Integer.valueOf(event.code) : null);
        }

        @Override
        public void setStatus(Boolean status) {
            // A null status is stored as 0, the same as false.
            values.put("IsOn", status != null && status ? 1 : 0);
        }

        @Override
        public void setRelayNumber(Integer relayNumber) {
            values.put("RelayPosition", relayNumber);
        }
    }

    /**
     * One AdvancedLightingSchedule row. A daily offset leaves OffsetDaily NULL, which the reader
     * takes as per-day offsets in Offset1..Offset7.
     */
    static class AdvancedLightingScheduleOffset extends EntityBase implements iLightingSchedule.iAdvancedLightingSchedule.iOffset {

        /**
         * Remembers the flag so that setOffset can decide whether to write. It defaults to false,
         * so if setOffset runs before setIsOffsetDaily, the offset is written to OffsetDaily.
         */
        boolean isOffsetDaily;

        @Override
        public void setEvent(ShadeAction event) {
            values.put("Event", event != null ? Integer.valueOf(event.code) : null);
        }

        @Override
        public void setPeriod(Integer period) {
            values.put("Period", period);
        }

        @Override
        public void setRelayIsOn(boolean relayIsOn) {
            values.put("IsRelayOn", relayIsOn ? 1 : 0);
        }

        @Override
        public void setIgnoreWhenClosed(boolean ignoreWhenClosed) {
            values.put("IgnoreWhenClosed", ignoreWhenClosed ? 1 : 0);
        }

        @Override
        public void setIsOffsetDaily(boolean isOffsetDaily) {
            this.isOffsetDaily = isOffsetDaily;
            // A true flag writes an explicit NULL, which also clears any value an earlier
            // setOffset call put there. A false flag writes nothing.
            if (isOffsetDaily)
                values.putNull("OffsetDaily");
        }

        @Override
        public void setOffset(Integer offset) {
            // When the flag is false, the single offset goes into the OffsetDaily column; when it
            // is true, the offset is ignored.
            if (!isOffsetDaily)
                values.put("OffsetDaily", offset);
        }

        @Override
        public void setOffsetDaily(Integer[] offsetDaily) {
            // All seven columns are always written, and a null or short array fills the rest with
            // NULL. For example, an array of three values fills Offset1 to Offset3 and sets
            // Offset4 to Offset7 to NULL; extra elements past seven are ignored.
            for (int i = 0; i < 7; i++) {
                values.put("Offset" + (i + 1), offsetDaily != null && i < offsetDaily.length ? offsetDaily[i] : null);
            }
        }

        @Override
        public void setRelayPosition(Integer relayPosition) {
            // Stored under the same RelayPosition column name that the other two row types use.
            values.put("RelayPosition", relayPosition);
        }
    }
}
