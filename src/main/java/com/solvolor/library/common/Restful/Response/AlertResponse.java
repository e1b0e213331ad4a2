/*
 * Parses a JSON alert into an iAlert entity, and can be restored from an Android Parcel.
 * AlertParser maps flat fields straight to setters, turns the three event date strings into epoch
 * milliseconds, and hands the nested "AlertDefinition" object to an AlertDefinitionParser that
 * writes its Description into the same alert entity. Unrecognised names and objects go to the base
 * EntityParser.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iAlert;

import java.io.IOException;
import java.util.Date;

import app.io.JsonParser.JsonHandler;
import app.io.JsonParser.ValueReader;

public class AlertResponse extends EntouchResponseBase<iAlert> {
    /**
     * Android calls createFromParcel to rebuild a response from a Parcel, through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<AlertResponse> CREATOR = new Parcelable.Creator<AlertResponse>() {
        @Override
        public AlertResponse createFromParcel(Parcel in) {
            return new AlertResponse(in);
        }

        @Override
        public AlertResponse[] newArray(int size) {
            return new AlertResponse[size];
        }
    };

    @Override
    protected EntityParser<iAlert> newParser() {
        return new AlertParser();
    }

    public AlertResponse() {
        super();
    }

    protected AlertResponse(Parcel parcel) {
        super(parcel);
    }

    protected static class AlertParser extends EntityParser<iAlert> {

        public AlertParser() {
            // Passes iAlert.class so that the base parser's entity matches the setters used below.
            super(iAlert.class);
        }

        @Override
        public void onValue(String name, ValueReader reader) throws IOException {
            switch (name) {
                case "Id":
                    entity.setId(reader.readLong());
                    break;

                case "UnitName":
                    entity.setUnitName(reader.readString());
                    break;

                case "FacilityName":
                    entity.setFacilityName(reader.readString());
                    break;

                case "AccountId":
                    entity.setAccountId(reader.readLong());
                    break;

                case "FacilityId":
                    entity.setFacilityId(reader.readLong());
                    break;

                case "ZoneId":
                    entity.setZoneId(reader.readLong());
                    break;

                case "AlertCode":
                    entity.setAlertCode(reader.readString());
                    break;

                case "RsmId":
                    entity.setRsmId(reader.readLong());
                    break;

                case "RcLightingId":
                    entity.setRcLightingId(reader.readLong());
                    break;

                case "EventDateTime":
                case "EventAssertedDateTime":
                // The three date names share one parse, and then the name picks the setter; no
                // other name can reach this block.
                case "EventClearedDateTime": {
                    Long value;
                    // The pattern expects a day name, day of month, month name, four-digit year,
                    // 24-hour time and a numeric zone offset such as +0000; when no Date comes
                    // back, null is stored.
                    Date d = reader.readDateWithPattern("EEE, dd MMM yyyy HH:mm:ss Z");
                    if (d != null)
                        value = d.getTime();
                    else
                        value = null;

                    if ("EventDateTime".equals(name))
                        entity.setEventDateTime(value);
                    else if ("EventAssertedDateTime".equals(name))
                        entity.setEventAssertedDateTime(value);
                    else if ("EventClearedDateTime".equals(name))
                        entity.setEventClearedDateTime(value);
                    break;
                }

                case "AlertStatus":
                    // AlertStatus is read as a number, while AlertPriority is read as a string.
                    entity.setAlertStatus(reader.readInteger());
                    break;

                case "AlertPriority":
                    entity.setAlertPriority(reader.readString());
                    break;

                case "Description":
                    entity.setDescription(reader.readString());
                    break;

                case "IsActive":
                    entity.setIsActive(reader.readBoolean());
                    break;

                case "DcId":
                    entity.setDcId(reader.readLong());
                    break;

                case "IsAcknowledged":
                    entity.setIsAcknowledged(reader.readBoolean());
                    break;

                default:
                    super.onValue(name, reader);
                    break;
            }
        }

        @Override
        public JsonHandler onStartObject(String name) {
            JsonHandler node;
            switch (name) {
                case "AlertDefinition":
                    // Passing the current entity lets the nested handler write into the alert
                    // itself, so the entity must already exist when this object starts.
                    node = new AlertDefinitionParser(entity);
                    break;

                default:
                    node = super.onStartObject(name);
                    break;
            }

            return node;
        }

    }

    /**
     * Reads only "Description" from an alert definition, and passes every other field to the base
     * JsonHandler.
     */
    protected static class AlertDefinitionParser extends JsonHandler {
        /**
         * The alert entity being parsed, shared with the AlertParser that created this handler.
         */
        iAlert alert;

        public AlertDefinitionParser(iAlert alert) {
            this.alert = alert;
        }

        @Override
        public void onValue(String name, ValueReader reader) throws IOException {
            switch (name){
                case "Description":
                    // Stored as the alert's definition description, separate from the alert's own
                    // "Description" field that AlertParser reads.
                    alert.setDefinitionDescription(reader.readString());
                    break;

                default:
                    super.onValue(name, reader);
                    break;
            }
        }
    }
}
