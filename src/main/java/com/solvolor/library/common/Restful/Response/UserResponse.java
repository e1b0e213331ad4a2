/*
 * Parses a user JSON object into an iUser entity, and lets the response be rebuilt from an Android
 * Parcel. newParser supplies a UserHandler, whose single onValue switch maps each known key to a
 * setter, reading the value with the type that setter takes: longs for identifiers, strings for
 * text and booleans for flags. Four timestamps are parsed with iEntity.DATE_FORMAT and stored as
 * epoch milliseconds. The temperature scale is turned from a byte code into a TemperatureUnit.
 * Keys the switch does not name go to the base parser.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iEntity;
import com.solvolor.library.common.Model.Entity.iUser;

import java.io.IOException;
import java.util.Date;

import app.io.JsonParser.ValueReader;
import model.TemperatureUnit;

public class UserResponse
        extends EntouchResponseBase<iUser> {

    /**
     *      Statics
     *******************************************************************************************/

    public static final
    Parcelable.Creator<UserResponse> CREATOR =

            new Creator<UserResponse>() {

                // Called when unparcelling; the protected constructor lets the base class restore
                // its state from the parcel.
                @Override
                public UserResponse createFromParcel(Parcel source) {

                    return (new UserResponse(source));
                }

                @Override
                public UserResponse[] newArray(int size) {

                    // The array's slots start out null.
                    return (new UserResponse[size]);
                }
            };


    /**
     *      Lifetime
     *******************************************************************************************/

    protected UserResponse(Parcel in) {
        super(in);
    }

    /**
     * Used for a new response that will be filled by parsing.
     */
    public UserResponse() {
        super();
    }


    @Override
    protected EntityParser<iUser> newParser() {
        // Each call returns a new handler, so parse state held in a handler is not shared between
        // calls.
        return (new UserHandler());
    }




    /**
     * Maps the flat user object onto the entity; it has no handling of its own for nested objects
     * or arrays.
     */
    protected static class UserHandler
            extends EntityParser<iUser> {

        public UserHandler() {
            super(iUser.class);
        }


        @Override
        public void onValue(String key, ValueReader reader)
                throws IOException {

            Date                    date;
            // Boxed, so a null date becomes a null timestamp instead of zero.
            Long                    epochValue;

            // Each listed case reads the value itself; only the default branch leaves the reading
            // to the base parser.
            switch (key) {


                // Identifiers and group references are read as longs.
                case "Id":                  entity.setId(reader.readLong());                              break;
                case "SecurityToken":       entity.setSecurityToken(reader.readString());               break;
                case "AdminGroup":          entity.setAdminGroup(reader.readLong());                      break;
                case "UserGroup":           entity.setUserGroup(reader.readLong());                       break;
                case "LastFacilityId":      entity.setLastFacilityId(reader.readLong());                  break;
                case "CreatedOn":           date = reader.readDate(iEntity.DATE_FORMAT);
                                            // A null date gives a null epoch value; otherwise
                                            // getTime gives milliseconds since the epoch, so a
                                            // date one second past the epoch stores 1000.
                                            epochValue = date != null ? date.getTime() : null;
                                            entity.setCreatedOn(epochValue);                     break;
                case "RegisteredOn":        date = reader.readDate(iEntity.DATE_FORMAT);
                                            epochValue = date != null ? date.getTime() : null;
                                            entity.setRegisteredOn(epochValue);                 break;
                case "LastUpdate":          date = reader.readDate(iEntity.DATE_FORMAT);
                                            epochValue = date != null ? date.getTime() : null;
                                            entity.setLastUpdate(epochValue);                    break;
                case "LastLogged":          date = reader.readDate(iEntity.DATE_FORMAT);
                                            epochValue = date != null ? date.getTime() : null;
                                            entity.setLastLogged(epochValue);                    break;
                case "Email":               entity.setEmail(reader.readString());                       break;
                case "FirstName":           entity.setFirstName(reader.readString());                   break;
                case "LastName":            entity.setLastName(reader.readString());                    break;
                case "Company":             entity.setCompany(reader.readString());                     break;
                case "StreetAddress":       entity.setStreetAddress(reader.readString());               break;
                case "StateOrProvince":     entity.setStateOrProvince(reader.readString());             break;
                case "City":                entity.setCity(reader.readString());                        break;
                case "PhoneNumber":         entity.setPhoneNumber(reader.readString());                 break;
                case "SecondEmail":         entity.setSecondEmail(reader.readString());                 break;
                case "IsSuperAdmin":        entity.setSuperAdmin(reader.readBoolean());                 break;
                case "PartnerId":           entity.setPartnerId(reader.readLong());                       break;
                case "IsDemo":              entity.setDemo(reader.readBoolean());                       break;
                case "PartnerDetails":      entity.setPartnerDetails(reader.readString());              break;
                case "ImgPath":             entity.setImgPath(reader.readString());                     break;
                case "LargePicture":        entity.setLargePicture(reader.readString());                break;
                case "SmallPicture":        entity.setSmallPicture(reader.readString());                break;
                case "AdminFolder":         entity.setAdminFolder(reader.readString());                 break;
                case "PasswordResetCode":   entity.setPasswordResetCode(reader.readString());           break;
                // Unlike the four dates above, the expiry arrives as a plain long and is stored
                // without conversion.
                case "PasswordResetExpiry": entity.setPasswordResetExpiry(reader.readLong());             break;
                case "PasswordResetAttempts":
                                            entity.setPasswordResetAttempts(reader.readInteger());          break;
                case "AlarmTextNumber":     entity.setAlarmTextNumber(reader.readString());             break;
                case "AlarmTextStatus":     entity.setAlarmTextStatus(reader.readString());             break;
                case "AlarmEmailAddress":   entity.setAlarmEmailAddress(reader.readString());           break;
                case "AlarmEmailStatus":    entity.setAlarmEmailStatus(reader.readLong());                break;
                case "IgnoreVersionNew":    entity.setIgnoreVersionNew(reader.readByte());              break;
                // The raw byte goes through TemperatureUnit.fromCode; what an unknown code yields
                // is decided by that method.
                case "TempScale":           entity.setTempScale(TemperatureUnit.fromCode(reader.readByte()));   break;
                case "PostalCode":          entity.setPostalCode(reader.readString());                  break;
                case "CountryCode":         entity.setCountryCode(reader.readString());                 break;
                // Counts and the schedule default are read as ints.
                case "FacilityCount":       entity.setFacilityCount(reader.readInteger());                  break;
                case "ScheduleDefault":     entity.setScheduleDefault(reader.readInteger());                break;
                case "DoShowHelp":          entity.setShowHelp(reader.readBoolean());                   break;
                case "ZendeskUserId":       entity.setZendeskUserId(reader.readLong());                   break;
                case "AdminForPartnerId":   entity.setAdminForPartnerId(reader.readLong());               break;
                case "InstallerId":         entity.setInstallerId(reader.readLong());                     break;


                //  Roles are ignored here.
                case "Roles":                                                                           break;

                default:
                    // Any other key is handed to the base parser with its value still unread.
                    super.onValue(key, reader);
                    break;
            }
        }
    }
}
