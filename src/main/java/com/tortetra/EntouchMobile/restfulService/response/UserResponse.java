/*
 * Wraps the library's user response so Android can rebuild it from a Parcel as this subclass, and
 * supplies the entity whose setters the parser calls for each user field. Each setter writes one
 * entry into the values inherited from EntityBase, under the server's field name. The entries are
 * independent puts, so the setters need no set order. Reading from a Parcel is left entirely to
 * the superclass constructor.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iUser;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import model.TemperatureUnit;

/**
 * User response; it adds the Parcelable plumbing to the library's UserResponse and the entity its
 * parser fills. Nothing is stored: the profile screens keep the values they sent.
 */
public class UserResponse extends com.solvolor.library.common.Restful.Response.UserResponse {

    /**
     * Package-private, so only code in this package creates an empty response directly; the
     * CREATOR below uses the Parcel constructor instead.
     */
    UserResponse() {
    }

    /**
     * Reads nothing itself: the superclass consumes the parcel, so fields come back in the order
     * the library writes them.
     */
    protected UserResponse(Parcel source) {
        super(source);
    }

    /**
     * Android looks this field up by its exact name; declaring it here makes unparceled objects
     * this subclass rather than the library's type.
     */
    public static final Parcelable.Creator<UserResponse> CREATOR = new Parcelable.Creator<UserResponse>() {
        @Override
        public UserResponse createFromParcel(Parcel in) {
            return new UserResponse(in);
        }

        @Override
        public UserResponse[] newArray(int size) {
            // Returns an array of nulls of the requested length, as the Parcelable contract
            // expects.
            return new UserResponse[size];
        }
    };

    /**
     * Collects the parsed user fields into the ContentValues of EntityBase, keyed by the server's
     * field names.
     */
    static class UserEntity extends EntityBase implements iUser
    {
        /**
         * Each setter touches only its own key, so the parser may call them in any order. A setter
         * that is never called leaves its key absent.
         */
        @Override
        public void setId(Long id) { values.put("Id", id); }

        @Override
        public void setSecurityToken(String securityToken) { values.put("SecurityToken", securityToken); }

        @Override
        public void setAdminGroup(Long adminGroup) { values.put("AdminGroup", adminGroup); }

        @Override
        public void setUserGroup(Long userGroup) { values.put("UserGroup", userGroup); }

        @Override
        public void setLastFacilityId(Long lastFacilityId) { values.put("LastFacilityId", lastFacilityId); }

        /**
         * CreatedOn, RegisteredOn, LastUpdate and LastLogged all keep the Long the parser gives,
         * with no conversion of unit or time zone.
         */
        @Override
        public void setCreatedOn(Long createdOn) { values.put("CreatedOn", createdOn); }

        @Override
        public void setRegisteredOn(Long registeredOn) { values.put("RegisteredOn", registeredOn); }

        @Override
        public void setLastUpdate(Long lastUpdate) { values.put("LastUpdate", lastUpdate); }

        @Override
        public void setLastLogged(Long lastLogged) { values.put("LastLogged", lastLogged); }

        @Override
        public void setEmail(String email) { values.put("Email", email); }

        @Override
        public void setFirstName(String firstName) { values.put("FirstName", firstName); }

        @Override
        public void setLastName(String lastName) { values.put("LastName", lastName); }

        @Override
        public void setCompany(String company) { values.put("Company", company); }

        @Override
        public void setStreetAddress(String streetAddress) { values.put("StreetAddress", streetAddress); }

        @Override
        public void setStateOrProvince(String stateOrProvince) { values.put("StateOrProvince", stateOrProvince); }

        @Override
        public void setCity(String city) { values.put("City", city); }

        @Override
        public void setPhoneNumber(String phoneNumber) { values.put("PhoneNumber", phoneNumber); }

        @Override
        public void setSecondEmail(String secondEmail) { values.put("SecondEmail", secondEmail); }

        /**
         * The key gains an Is prefix the setter name lacks, so code reading this value must ask
         * for IsSuperAdmin.
         */
        @Override
        public void setSuperAdmin(Boolean superAdmin) { values.put("IsSuperAdmin", superAdmin); }

        @Override
        public void setPartnerId(Long partnerId) { values.put("PartnerId", partnerId); }

        /**
         * Stored under IsDemo, not Demo.
         */
        @Override
        public void setDemo(Boolean demo) { values.put("IsDemo", demo); }

        @Override
        public void setPartnerDetails(String partnerDetails) { values.put("PartnerDetails", partnerDetails); }

        @Override
        public void setImgPath(String imgPath) { values.put("ImgPath", imgPath); }

        @Override
        public void setLargePicture(String largePicture) { values.put("LargePicture", largePicture); }

        @Override
        public void setSmallPicture(String smallPicture) { values.put("SmallPicture", smallPicture); }

        @Override
        public void setAdminFolder(String adminFolder) { values.put("AdminFolder", adminFolder); }

        @Override
        public void setPasswordResetCode(String passwordResetCode) { values.put("PasswordResetCode", passwordResetCode); }

        /**
         * Passed through unchanged like the other time fields, so its unit is whatever the parser
         * supplies.
         */
        @Override
        public void setPasswordResetExpiry(Long passwordResetExpiry) { values.put("PasswordResetExpiry", passwordResetExpiry); }

        @Override
        public void setPasswordResetAttempts(Integer passwordResetAttempts) { values.put("PasswordResetAttempts", passwordResetAttempts); }

        @Override
        public void setAlarmTextNumber(String alarmTextNumber) { values.put("AlarmTextNumber", alarmTextNumber); }

        @Override
        public void setAlarmTextStatus(String alarmTextStatus) { values.put("AlarmTextStatus", alarmTextStatus); }

        @Override
        public void setAlarmEmailAddress(String alarmEmailAddress) { values.put("AlarmEmailAddress", alarmEmailAddress); }

        @Override
        public void setAlarmEmailStatus(Long alarmEmailStatus) { values.put("AlarmEmailStatus", alarmEmailStatus); }

        /**
         * Kept as the Byte the parser produced, without conversion.
         */
        @Override
        public void setIgnoreVersionNew(Byte ignoreVersionNew) { values.put("IgnoreVersionNew", ignoreVersionNew); }

        /**
         * The enum itself is not stored: its code goes through Byte.valueOf. A null unit stores
         * null rather than a default unit.
         */
        @Override
        public void setTempScale(TemperatureUnit tempScale) { values.put("TempScale", tempScale != null ? Byte.valueOf(tempScale.code) : null); }

        @Override
        public void setPostalCode(String postalCode) { values.put("PostalCode", postalCode); }

        @Override
        public void setCountryCode(String countryCode) { values.put("CountryCode", countryCode); }

        /**
         * The count is taken from the reply as given; nothing here recounts facilities.
         */
        @Override
        public void setFacilityCount(Integer facilityCount) { values.put("FacilityCount", facilityCount); }

        @Override
        public void setScheduleDefault(Integer scheduleDefault) { values.put("ScheduleDefault", scheduleDefault); }

        /**
         * Stored under DoShowHelp, the only key here with a Do prefix.
         */
        @Override
        public void setShowHelp(Boolean showHelp) { values.put("DoShowHelp", showHelp); }

        @Override
        public void setZendeskUserId(Long zendeskUserId) { values.put("ZendeskUserId", zendeskUserId); }

        @Override
        public void setAdminForPartnerId(Long adminForPartnerId) { values.put("AdminForPartnerId", adminForPartnerId); }

        @Override
        public void setInstallerId(Long installerId) { values.put("InstallerId", installerId); }
    }
}
