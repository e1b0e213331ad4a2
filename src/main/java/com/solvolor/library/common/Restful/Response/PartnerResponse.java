/*
 * Maps a partner record from JSON onto an iPartner through the PartnerAdapter that newParser
 * returns. Most keys are copied straight to setters. The three color keys hold hex strings without
 * a prefix, which are decoded into integers. Any key not listed is passed to the base class's
 * onValue, and the response itself restores from a Parcel through its base constructor.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iPartner;

import java.io.IOException;

import app.io.JsonParser;

public class PartnerResponse extends EntouchResponseBase<iPartner> {

    /**********************************************************************************************
     * CREATOR
     *********************************************************************************************/
    public static final Parcelable.Creator<PartnerResponse> CREATOR = new Parcelable.Creator<PartnerResponse>() {
        @Override
        public PartnerResponse createFromParcel(Parcel in) {
            // Android uses this static CREATOR to rebuild the response from a Parcel, and it
            // delegates to the protected constructor.
            return new PartnerResponse(in);
        }

        @Override
        public PartnerResponse[] newArray(int size) {
            return new PartnerResponse[size];
        }
    };


    /**********************************************************************************************
     * Constructors
     *********************************************************************************************/
    public PartnerResponse() {
    }

    protected PartnerResponse(Parcel in) {
        super(in);
    }

    /**********************************************************************************************
     * iADAPTER
     *********************************************************************************************/

    @Override
    protected EntityParser<iPartner> newParser() {
        return new PartnerAdapter();
    }

    /**
     * The adapter is declared protected static, so subclasses of PartnerResponse and classes in
     * the same package can reuse or extend it.
     */
    protected static class PartnerAdapter extends EntityParser<iPartner> {
        public PartnerAdapter() {
            super(iPartner.class);
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader reader) throws IOException {
            switch (key) {
                case "Id": entity.setId(reader.readLong()); break;
                case "Name": entity.setName(reader.readString()); break;
                case "Phone": entity.setPhone(reader.readString()); break;
                case "Email": entity.setEmail(reader.readString()); break;
                case "SecondaryUrl": entity.setSecondaryUrl(reader.readString()); break;
                case "PrimaryUrl": entity.setPrimaryUrl(reader.readString()); break;
                case "IsActive": entity.setActive(reader.readBoolean()); break;
                case "Image": entity.setImage(reader.readString()); break;
                case "CompanyWebsite": entity.setCompanyWebsite(reader.readString()); break;
                case "AdminUserId": entity.setAdminUserId(reader.readLong()); break;
                // AdminUsers is stored as one raw string and is not parsed further here.
                case "AdminUsers": entity.setAdminUsers(reader.readString()); break;
                case "LogoPathFilename": entity.setLogoPathFilename(reader.readString()); break;
                case "LogoPathDirectory": entity.setLogoPathDirectory(reader.readString()); break;
                case "StylesheetFilename": entity.setStylesheetFilename(reader.readString()); break;
                // A JSON null becomes a null color. Otherwise "0x" is prepended and Integer.decode
                // reads the string as hex, so "1A2B3C" becomes 1715004. Text that is not hex, or a
                // value above 7FFFFFFF such as "FFFFFFFF", makes Integer.decode throw
                // NumberFormatException.
                case "BgColor": entity.setBgColor(reader.isNull() ? null : Integer.decode("0x" + reader.readString())); break;
                case "TextColor": entity.setTextColor(reader.isNull() ? null : Integer.decode("0x" + reader.readString())); break;
                // LinkColor and TextColor follow the same null check and hex decoding as BgColor.
                case "LinkColor": entity.setLinkColor(reader.isNull() ? null : Integer.decode("0x" + reader.readString())); break;
                default: super.onValue(key, reader);
            }
        }
    }
}
