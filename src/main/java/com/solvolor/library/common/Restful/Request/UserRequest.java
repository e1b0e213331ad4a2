/*
 * Builds requests for the user resource under the "rest" base. Create makes a new account and is
 * the only case sent without a token. Update targets one user by numeric id and carries profile
 * fields and password changes. Both nested classes store their fields as strings through the
 * inherited putString and read them back with getValue. Each has a Parcelable CREATOR that
 * rebuilds it through the Parcel constructor chain.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Its constructors are private, so only the nested Create and Update classes can call them. This
 * base holds the shared email and password keys and the token rule.
 */
public abstract class UserRequest extends EntouchRequestBase {

    private UserRequest(Parcel in) {
        super(in);
    }

    private UserRequest(RequestMethod method)  {
        super("rest", "user", method);
    }

    private UserRequest(RequestMethod method, String path) {
        super("rest", "user", method, path);
    }

    @Override
    protected boolean requiresToken()
    {
        // Create returns false and every other method returns true. So a new account can be
        // requested before any login, while Update needs a token.
        return requestType != RequestMethod.Create;
    }

    protected String getEmail()
    {
        // Returns null when no email was stored. The cast assumes the value was put as a string,
        // as putString does.
        return (String)getValue("Email");
    }

    protected  void setPasswords(String currentPassword, String password, String passwordConfirm)
    {
        // Sends the current password together with the new one and its confirmation. Nothing here
        // checks that Password and PasswordConfirm match.
        putString("CurrentPassword", currentPassword);
        putString("Password", password);
        putString("PasswordConfirm", passwordConfirm);
    }

    public static class Create extends UserRequest {

        protected Create(Parcel in) {
            super(in);
        }

        @Override
        public String getEmail()
        {
            // Widens the protected accessor to public so callers can read back the email set on
            // the new account.
            return super.getEmail();
        }

        // The new account's details, under the same keys as Update's profile accessors.
        public void setEmail(String value) { putString("Email", value); }
        public void setFirstName(String value) { putString("FirstName", value); }
        public void setLastName(String value) { putString("LastName", value); }
        public void setCompany(String value) { putString("Company", value); }

        public Create()
        {
            // Uses the constructor without a path segment, unlike Update, which appends the user
            // id.
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create);
        }

        /**
         * Needed for Parcelable. createFromParcel goes through the protected Parcel constructor up
         * to the base class.
         */
        public static final Parcelable.Creator<Create> CREATOR
                = new Parcelable.Creator<Create>() {
            @Override
            public Create createFromParcel(Parcel in) {
                return new Create(in);
            }
            @Override
            public Create[] newArray(int size) {
                return new Create[size];
            }
        };
    }


    public static class Update extends UserRequest {

        protected Update(Parcel in) {
            super(in);
        }

        @Override
        public void setPasswords(String currentPassword, String password, String passwordConfirm) {
            // Password changes are reachable only on Update; Create leaves the base method
            // protected.
            super.setPasswords(currentPassword, password, passwordConfirm);
        }

        public Update(long id)
        {
            // The id becomes a path segment as its decimal string, e.g. id 42 gives the segment
            // "42".
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update, Long.toString(id));
        }

        // Profile accessors, declared here because EditProfileActivity looks them up by name on
        // this class; the keys are the user's field names on the server.
        public String getFirstName() { return (String)getValue("FirstName"); }
        public void setFirstName(String value) { putString("FirstName", value); }

        public String getLastName() { return (String)getValue("LastName"); }
        public void setLastName(String value) { putString("LastName", value); }

        public String getCompany() { return (String)getValue("Company"); }
        public void setCompany(String value) { putString("Company", value); }

        public String getPhoneNumber() { return (String)getValue("PhoneNumber"); }
        public void setPhoneNumber(String value) { putString("PhoneNumber", value); }

        /**
         * Several public names differ from the stored keys: address, zip code, country and state
         * are stored under StreetAddress, PostalCode, CountryCode and StateOrProvince.
         */
        public String getAddress() { return (String)getValue("StreetAddress"); }
        public void setAddress(String value) { putString("StreetAddress", value); }

        public String getCity() { return (String)getValue("City"); }
        public void setCity(String value) { putString("City", value); }

        public String getZipCode() { return (String)getValue("PostalCode"); }
        public void setZipCode(String value) { putString("PostalCode", value); }

        public String getCountry() { return (String)getValue("CountryCode"); }
        public void setCountry(String value) { putString("CountryCode", value); }

        public String getState() { return (String)getValue("StateOrProvince"); }
        public void setState(String value) { putString("StateOrProvince", value); }

        public static final Parcelable.Creator<Update> CREATOR
                = new Parcelable.Creator<Update>() {
            @Override
            public Update createFromParcel(Parcel in) {
                return new Update(in);
            }
            @Override
            public Update[] newArray(int size) {
                return new Update[size];
            }
        };
    }
}
