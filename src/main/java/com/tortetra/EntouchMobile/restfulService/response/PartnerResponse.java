/*
 * Saves partner details from the server response into Settings.PartnerPrefs. After the superclass
 * processing and a success check, only the first returned item is used, and a null or empty list
 * leaves the preferences unchanged. PartnerEntity does not write to the inherited values map. Six
 * of its setters store their argument in public fields, and the rest discard it, so only those six
 * values ever reach Settings.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iPartner;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.List;

public class PartnerResponse extends com.solvolor.library.common.Restful.Response.PartnerResponse {

    PartnerResponse(){}
    protected PartnerResponse(Parcel source) {
        super(source);
    }

    @Override
    public void processResponse(iRequest request, Context context) {
        super.processResponse(request, context);
        if (!isSuccessful()) return;

        List<iPartner> items = getItems();
        // The null check comes first, so an absent list is treated the same as an empty one.
        if (items != null && !items.isEmpty()) {
            // The cast requires the first item to be a PartnerEntity, or it throws
            // ClassCastException.
            PartnerEntity pe = (PartnerEntity) items.get(0);
            // The field names don't match the setters, so follow the setter: setPrimaryUrl via
            // apiKey to setPartnerPrimaryUrl, setSecondaryUrl via serverUrl to
            // setPartnerSecondaryUrl, setName via logoUrl to setPartnerName, setCompanyWebsite via
            // supportEmail to setPartnerCompanyWebsite, setEmail via supportPhone to
            // setPartnerEmail, and setPhone via privacyUrl to setPartnerPhone.
            Settings.PartnerPrefs.setPartnerPrimaryUrl(context, pe.apiKey);
            Settings.PartnerPrefs.setPartnerSecondaryUrl(context, pe.serverUrl);
            Settings.PartnerPrefs.setPartnerName(context, pe.logoUrl);
            Settings.PartnerPrefs.setPartnerCompanyWebsite(context, pe.supportEmail);
            Settings.PartnerPrefs.setPartnerEmail(context, pe.supportPhone);
            Settings.PartnerPrefs.setPartnerPhone(context, pe.privacyUrl);
        }
    }


    public static final Parcelable.Creator<PartnerResponse> CREATOR = new Parcelable.Creator<PartnerResponse>() {
        @Override
        public PartnerResponse createFromParcel(Parcel in) {
            return new PartnerResponse(in);
        }

        @Override
        public PartnerResponse[] newArray(int size) {
            return new PartnerResponse[size];
        }
    };


    public static class PartnerEntity extends EntityBase implements iPartner
    {
        /**
         * Each field stays null until its setter runs, and that null is what gets passed to
         * Settings.
         */
        public String apiKey;
        public String serverUrl;
        public String logoUrl;
        public String supportEmail;
        public String supportPhone;
        public String privacyUrl;

        /**
         * This setter ignores its argument, as do the other empty overrides below, so these values
         * never reach Settings.
         */
        @Override
        public void setBgColor(Integer retryCount) {}

        @Override
        public void setSecondaryUrl(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        @Override
        public void setName(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        @Override
        public void setPrimaryUrl(String apiKey) {
            this.apiKey = apiKey;
        }

        @Override
        public void setImage(String description) {

        }

        @Override
        public void setEmail(String supportPhone) {
            this.supportPhone = supportPhone;
        }

        @Override
        public void setAdminUsers(String address) {

        }

        @Override
        public void setTextColor(Integer sortOrder) {

        }

        @Override
        public void setPhone(String privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        @Override
        public void setCompanyWebsite(String supportEmail) {
            this.supportEmail = supportEmail;
        }

        @Override
        public void setAdminUserId(long lastSyncTime) {

        }

        @Override
        public void setId(Long createdTime) {

        }

        @Override
        public void setActive(boolean isActive) {

        }

        @Override
        public void setLogoPathFilename(String displayName) {

        }

        @Override
        public void setLinkColor(Integer status) {

        }

        @Override
        public void setLogoPathDirectory(String city) {

        }

        @Override
        public void setStylesheetFilename(String country) {

        }
    }
}
