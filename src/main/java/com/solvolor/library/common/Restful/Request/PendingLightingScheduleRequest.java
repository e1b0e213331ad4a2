/*
 * Builds Create requests under "json/user-actions" that act on a pending lighting schedule for one
 * relay. PushPending and UndoPending differ only in the action name they pass. Each sends an id
 * and a relay index as two id arguments, with the index converted to text.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

abstract public class PendingLightingScheduleRequest extends EntouchRequestBase
{
    protected PendingLightingScheduleRequest(String action, String eventId, byte relayIndex)
    {
        // Byte.toString gives the signed decimal form: relay 2 becomes "2", and a negative byte
        // keeps its minus sign.
        super("json/user-actions", action, com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create, eventId, Byte.toString(relayIndex));
    }

    protected PendingLightingScheduleRequest(Parcel parcel)
    {
        super(parcel);
    }

    public static class PushPending extends PendingLightingScheduleRequest
    {
        //region Infrastructure

        public static Parcelable.Creator<PushPending> CREATOR = new Parcelable.Creator<PushPending>()
        {
            @Override
            public PushPending createFromParcel(Parcel parcel)
            {
                return new PushPending(parcel);
            }

            @Override
            public PushPending[] newArray(int size)
            {
                return new PushPending[size];
            }
        };

        public PushPending(Parcel parcel)
        {
            super(parcel);
        }

        public PushPending(String facilityId, byte lightRelayIndex)
        {
            // The facility id fills the eventId parameter of the outer constructor, and
            // "push-pending" is the action segment.
            super("push-pending", facilityId, lightRelayIndex);
        }

        //endregion
    }

    public static class UndoPending extends PendingLightingScheduleRequest
    {
        //region Infrastructure

        public static Parcelable.Creator<UndoPending> CREATOR = new Parcelable.Creator<UndoPending>()
        {
            @Override
            public UndoPending createFromParcel(Parcel parcel)
            {
                return new UndoPending(parcel);
            }

            @Override
            public UndoPending[] newArray(int size)
            {
                return new UndoPending[size];
            }
        };

        public UndoPending(Parcel parcel)
        {
            super(parcel);
        }

        public UndoPending(String facilityId, byte lightRelayIndex)
        {
            // Takes the same arguments as PushPending, with "undo-pending" as the action.
            super("undo-pending", facilityId, lightRelayIndex);
        }

        //endregion
    }


}
