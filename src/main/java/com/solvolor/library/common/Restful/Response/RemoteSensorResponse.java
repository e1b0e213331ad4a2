/*
 * Decodes a remote sensor and its four relay entries from JSON into an iRemoteSensor.
 * RemoteSensorAdapter reads the flat sensor fields. Its addEntity creates four relay entities
 * numbered 1 to 4 and passes them to the sensor at once. Each "Sensor1" to "Sensor4" object is
 * then parsed by a RemoteRelayAdapter that writes into the relay object it was given, which is one
 * of those created in addEntity. Unlisted value keys are ignored, while other nested objects go to
 * the base class.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iRemoteSensor;

import java.io.IOException;

import model.BatteryLevel;
import model.PowerSource;
import app.io.JsonParser;
import app.restful.RestfulGateway;

public class RemoteSensorResponse extends EntouchResponseBase<iRemoteSensor> {

    /**********************************************************************************************
     * CREATOR
     *********************************************************************************************/
    public static final Parcelable.Creator<RemoteSensorResponse> CREATOR = new Parcelable.Creator<RemoteSensorResponse>() {
        @Override
        public RemoteSensorResponse createFromParcel(Parcel in) {
            // Android uses this static CREATOR to rebuild the response from a Parcel through the
            // protected constructor.
            return new RemoteSensorResponse(in);
        }

        @Override
        public RemoteSensorResponse[] newArray(int size) {
            return new RemoteSensorResponse[size];
        }
    };


    /**********************************************************************************************
     * Constructors
     *********************************************************************************************/
    public RemoteSensorResponse() {
    }

    protected RemoteSensorResponse(Parcel in) {
        // This class declares no fields, so the Parcel is read entirely by the base constructor.
        super(in);
    }

    /**********************************************************************************************
     * iADAPTER
     *********************************************************************************************/

    @Override
    protected EntityParser<iRemoteSensor> newParser() {
        return new RemoteSensorAdapter();
    }

    public static class RemoteSensorAdapter extends EntityParser<iRemoteSensor> {
        /**
         * These are the relays created for the current entity. The field is package-private and is
         * indexed directly by onStartObject, where slot 0 holds the relay numbered 1.
         */
        iRemoteSensor.iRemoteRelay[] relays;

        public RemoteSensorAdapter() {
            super(iRemoteSensor.class);
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader reader) throws IOException {
            // There is no default branch, so keys not listed are skipped rather than passed to the
            // base class.
            switch (key) {
                case "IsConnected": entity.setConnected(reader.readBoolean()); break;
                case "MacAddress": entity.setMacAddress(reader.readString()); break;
                case "Id": entity.setId(reader.readLong()); break;
                case "IsDeleted": entity.setDeleted(reader.readBoolean()); break;
                case "SerialNumber": entity.setSerialNumber(reader.readString()); break;
                case "IsActive": entity.setActive(reader.readBoolean()); break;
                // The sensor's name comes from the JSON key GroupName, not from a Name key.
                case "GroupName": entity.setName(reader.readString()); break;
                case "FacilityId": entity.setFacilityId(reader.readLong()); break;
                case "AlertCount": entity.setAlertCount(reader.readInteger()); break;
                // Battery arrives as a raw short that BatteryLevel.fromRawLevel converts. Platform
                // is a byte code that is mapped through PowerSource.fromCode.
                case "Battery": entity.setBattery(BatteryLevel.fromRawLevel(reader.readShort())); break;
                case "Platform": entity.setPlatform(PowerSource.fromCode(reader.readByte())); break;
            }
        }

        @Override
        public void addEntity() {
            super.addEntity();
            // The relays are created and attached to the entity as soon as the entity exists, so
            // onStartObject always has slots to fill, even if no "SensorN" elements follow.
            relays = new iRemoteSensor.iRemoteRelay[4];
            relays[0] = RestfulGateway.RequestDispatcher.getEntity(iRemoteSensor.iRemoteRelay.class);
            relays[1] = RestfulGateway.RequestDispatcher.getEntity(iRemoteSensor.iRemoteRelay.class);
            relays[2] = RestfulGateway.RequestDispatcher.getEntity(iRemoteSensor.iRemoteRelay.class);
            relays[3] = RestfulGateway.RequestDispatcher.getEntity(iRemoteSensor.iRemoteRelay.class);
            // Relay indices are 1-based
            for (int i = 0; i < relays.length; i++) {
                relays[i].setIndex(i + 1);
            }
            entity.setRelays(relays);
        }

        @Override
        public JsonParser.JsonHandler onStartObject(String key) {
            // onStartObject relies on addEntity having run first; otherwise relays is null and these
            // lines throw.
            switch (key) {
                case "Sensor1": return new RemoteRelayAdapter(relays[0]);
                case "Sensor2": return new RemoteRelayAdapter(relays[1]);
                case "Sensor3": return new RemoteRelayAdapter(relays[2]);
                case "Sensor4": return new RemoteRelayAdapter(relays[3]);
                default: return super.onStartObject(key);
            }
        }
    }

    /**
     * Handles one "SensorN" object. onValue writes only to the relay passed in and never to the
     * adapter's own entity field.
     */
    public static class RemoteRelayAdapter extends EntityParser<iRemoteSensor.iRemoteRelay> {
        private iRemoteSensor.iRemoteRelay relay;

        public RemoteRelayAdapter(iRemoteSensor.iRemoteRelay relay) {
            super(iRemoteSensor.iRemoteRelay.class);
            // The relay is set once here and comes from the owning sensor adapter's relays array.
            this.relay = relay;
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader reader) throws IOException {
            // As in the sensor adapter, only the listed keys are read, and any other key is
            // ignored.
            switch (key) {
                case "ProfileId": relay.setProfileId(reader.readLong()); break;
                case "Name": relay.setName(reader.readString()); break;
                case "OutputState": relay.setOutputState(reader.readInteger()); break;
                case "Category": relay.setCategory(reader.readInteger()); break;
                case "Type": relay.setType(reader.readInteger()); break;
                case "IsActiveOnOpen": relay.setActiveOnOpen(reader.readBoolean()); break;
                case "DisplayTempScale": relay.setDisplayTempScale(reader.readInteger()); break;
                case "NumericValue": relay.setNumericValue(reader.readInteger()); break;
                case "InactiveLabel": relay.setInactiveLabel(reader.readString()); break;
                case "ActiveLabel": relay.setActiveLabel(reader.readString()); break;
                case "IsDigitalInput": relay.setDigitalInput(reader.readBoolean()); break;
            }
        }
    }
}
