/*
 * Parses a JSON authentication result into an iAuthenticate entity, and can be restored from an
 * Android Parcel. AuthenticationParser's onValue matches each field name exactly and writes it
 * through one setter: identifiers and the user group are read as longs, FacilityCount as an
 * integer, and the security token, name, address and contact fields as strings. Names that do not
 * match go to the base EntityParser.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iAuthenticate;

import java.io.IOException;

import app.io.JsonParser.ValueReader;

public class AuthenticationResponse extends EntouchResponseBase<iAuthenticate> {
    /**
     * Android calls createFromParcel to rebuild a response from a Parcel, through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<AuthenticationResponse> CREATOR = new Parcelable.Creator<AuthenticationResponse>() {
        @Override
        public AuthenticationResponse createFromParcel(Parcel in) {
            return new AuthenticationResponse(in);
        }

        @Override
        public AuthenticationResponse[] newArray(int size) {
            return new AuthenticationResponse[size];
        }
    };

    @Override
    protected EntityParser<iAuthenticate> newParser() {
        // Each call returns a new AuthenticationParser.
        return new AuthenticationParser();
    }

    public AuthenticationResponse() {
        super();
    }

    protected AuthenticationResponse(Parcel parcel) {
        // Restoring state from the Parcel is left entirely to the base class.
        super(parcel);
    }

    protected static class AuthenticationParser extends EntityParser<iAuthenticate> {

        public AuthenticationParser() {
            super(iAuthenticate.class);
        }

        @Override
        public void onValue(String name, ValueReader reader) throws IOException {
            switch (name) {
                case "SecurityToken":
                    // The token is kept as the string read from JSON, with no further processing
                    // here.
                    entity.setSecurityToken(reader.readString());
                    break;

                case "UserGroup":
                    entity.setUserGroup(reader.readLong());
                    break;

                case "Id":
                    entity.setId(reader.readLong());
                    break;

                case "PartnerId":
                    // PartnerId and AdminForPartnerId are separate fields, and both are read as
                    // longs.
                    entity.setPartnerId(reader.readLong());
                    break;

                case "LastName":
                    entity.setLastName(reader.readString());
                    break;

                case "FirstName":
                    entity.setFirstName(reader.readString());
                    break;

                case "StreetAddress":
                    entity.setStreetAddress(reader.readString());
                    break;

                case "StateOrProvince":
                    entity.setStateOrProvince(reader.readString());
                    break;

                case "City":
                    entity.setCity(reader.readString());
                    break;

                case "PostalCode":
                    entity.setPostalCode(reader.readString());
                    break;

                case "CountryCode":
                    entity.setCountryCode(reader.readString());
                    break;

                case "Company":
                    entity.setCompany(reader.readString());
                    break;

                case "PhoneNumber":
                    entity.setPhoneNumber(reader.readString());
                    break;

                case "Email":
                    entity.setEmail(reader.readString());
                    break;

                case "FacilityCount":
                    // Read as an integer, unlike the long identifiers above.
                    entity.setFacilityCount(reader.readInteger());
                    break;

                case "AdminForPartnerId":
                    entity.setAdminForPartnerId(reader.readLong());
                    break;

                default:
                    // Unknown names are passed on so that the base parser can handle them.
                    super.onValue(name, reader);
                    break;

            }
        }
    }
}
