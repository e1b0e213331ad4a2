/*
 * Turns the JSON for a light load device into an iLightLoad entity plus four relay entities, which
 * are decoded from flat keys that carry the relay number. The response class only supplies a
 * LightLoadAdapter through newParser, and it restores itself from a Parcel through the base class.
 * Each call to addEntity builds a fresh four-slot relay array. onValue then fills either the
 * entity or the relay that a key names. endValue and onObjectEnd hand the array to the entity
 * before the base class does its own handling.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iLightLoad;

import java.io.IOException;

import model.ScheduleType;
import app.io.JsonParser;
import app.restful.RestfulGateway;

public class LightLoadResponse extends EntouchResponseBase<iLightLoad> {

    /**********************************************************************************************
     * CREATOR
     *********************************************************************************************/
    public static final Parcelable.Creator<LightLoadResponse> CREATOR = new Parcelable.Creator<LightLoadResponse>() {
        @Override
        public LightLoadResponse createFromParcel(Parcel in) {
            // Android uses this static CREATOR to rebuild the response from a Parcel, and this
            // method forwards to the protected Parcel constructor.
            return new LightLoadResponse(in);
        }

        @Override
        public LightLoadResponse[] newArray(int size) {
            return new LightLoadResponse[size];
        }
    };


    /**********************************************************************************************
     * Constructors
     *********************************************************************************************/
    public LightLoadResponse() {
    }

    protected LightLoadResponse(Parcel in) {
        // The class declares no fields, so everything read from the Parcel is handled by the base
        // constructor.
        super(in);
    }

    /**********************************************************************************************
     * iADAPTER
     *********************************************************************************************/
    @Override
    protected EntityParser<iLightLoad> newParser() {
        return new LightLoadAdapter();
    }

    public static class LightLoadAdapter extends EntityParser<iLightLoad> {
        /**
         * Holds the relays of the entity currently being parsed. It is null until addEntity first
         * runs, so the relay keys in onValue depend on addEntity having been called.
         */
        private iLightLoad.iLoadRelay[] relays;

        public LightLoadAdapter() {
            super(iLightLoad.class);
        }

        @Override
        public void endValue() {
            // Attaches the relay array to the entity before the base class finishes the value, so
            // relay data gathered from the flat keys ends up on the entity.
            entity.setRelays(relays);
            super.endValue();
        }

        @Override
        public void onObjectEnd(String key, JsonParser.JsonHandler item) {
            // Does the same attachment when a nested object ends, so the entity also holds the
            // relays when parsing closes through this path.
            entity.setRelays(relays);
            super.onObjectEnd(key, item);
        }

        @Override
        public void addEntity() {
            // The base addEntity runs first. The array is then replaced with four new relay
            // entities from RequestDispatcher.getEntity, in relay order 1 to 4, which matches the
            // slot that findRelay computes.
            super.addEntity();
            relays = new iLightLoad.iLoadRelay[] {
                    RestfulGateway.RequestDispatcher.getEntity(iLightLoad.iLoadRelay.class),
                    RestfulGateway.RequestDispatcher.getEntity(iLightLoad.iLoadRelay.class),
                    RestfulGateway.RequestDispatcher.getEntity(iLightLoad.iLoadRelay.class),
                    RestfulGateway.RequestDispatcher.getEntity(iLightLoad.iLoadRelay.class)
            };
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader reader) throws IOException {
            iLightLoad.iLoadRelay relay;
            // There is no default branch, so any key not listed falls through and is ignored
            // instead of being passed to the base class.
            switch (key) {
                case "DeviceMacAddress":
                    entity.setMacAddress(reader.readString());
                    break;
                case "Id":
                    entity.setId(reader.readLong());
                    break;
                case "IsConnected":
                    entity.setConnected(reader.readBoolean());
                    break;
                case "IsDeleted":
                    entity.setDeleted(reader.readBoolean());
                    break;
                case "Name":
                    entity.setName(reader.readString());
                    break;
                case "CurrentStatusBitwise":
                    // One bit per relay, lowest bit is relay 1
                    byte bitwise = reader.readByte();
                    // The mask starts at bit 0 and shifts left once per relay. For example, a
                    // status of 5 (binary 0101) turns relays 1 and 3 on and relays 2 and 4 off.
                    byte flagCursor = 1;
                    for (int i = 0; i < relays.length; i++) {
                        boolean on = (bitwise & flagCursor) != 0;
                        relays[i].setOn(on);
                        flagCursor <<= 1;
                    }
                    break;
                case "RelaysInUse":
                    Byte inUse = reader.readByte();
                    // A missing value or any value outside 0 to 15 is stored as 0. For example, 16
                    // and -1 both become 0, while 9 is kept.
                    if (inUse == null ||
                            inUse < 0 ||
                            inUse > 0xf) {
                        inUse = 0;
                    }
                    entity.setRelaysInUse(inUse);
                    break;
                case "FacilityId":
                    entity.setFacilityId(reader.readLong());
                    break;
                case "SerialNumber":
                    entity.setSerialNumber(reader.readString());
                    break;
                case "Relay1Name":
                case "Relay2Name":
                case "Relay3Name":
                case "Relay4Name":
                    // "Relay3Name" resolves to relays[2]. The null check covers a digit outside 1
                    // to 4.
                    relay = findRelay(key);
                    if (relay != null)
                        relay.setName(reader.readString());
                    break;
                case "Relay1ProfileId":
                case "Relay2ProfileId":
                case "Relay3ProfileId":
                case "Relay4ProfileId":
                    relay = findRelay(key);
                    if (relay != null)
                        relay.setProfileId(reader.readLong());
                    break;
                case "IsActive":
                    entity.setActive(reader.readBoolean());
                    break;
                case "AlertCount":
                    entity.setAlertCount(reader.readInteger());
                    break;
                case "Relay1IsPendingPush":
                case "Relay2IsPendingPush":
                case "Relay3IsPendingPush":
                case "Relay4IsPendingPush":
                    relay = findRelay(key);
                    if (relay != null)
                        relay.setPendingPush(reader.readBoolean());
                    break;
                case "Relay1ScheduleType":
                case "Relay2ScheduleType":
                case "Relay3ScheduleType":
                case "Relay4ScheduleType":
                    relay = findRelay(key);
                    if (relay != null)
                        relay.setScheduleType(ScheduleType.fromCode(reader.readByte()));
                    break;
                case "Relay1ScheduleTypePending":
                case "Relay2ScheduleTypePending":
                case "Relay3ScheduleTypePending":
                case "Relay4ScheduleTypePending":
                    relay = findRelay(key);
                    if (relay != null) {
                        final Byte value = reader.readByte();
                        // Unlike the confirmed schedule type, a null pending code is stored as
                        // null instead of being passed to fromCode.
                        relay.setScheduleTypePending(value != null ? ScheduleType.fromCode(value) : null);
                    }
                    break;
            }
        }

        // Keys look like "RelayN...", the relay number sits at index 5
        iLightLoad.iLoadRelay findRelay(String key) {
            // Subtracting '1' maps '1' to '4' onto slots 0 to 3, so "Relay4IsPendingPush" gives
            // relays[3]. The key must have at least six characters, and onValue only passes the
            // Relay keys listed in its switch.
            final char c = key.charAt(5);
            if (c >= '1' &&
                    c <= '4')
                return relays[c - '1'];
            return null;
        }
    }

}
