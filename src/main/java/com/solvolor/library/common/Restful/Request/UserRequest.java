package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request builders for the "rest/user" resource. Each nested subclass opens up, as public, only
 * the accessors that fit its operation.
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
        // Create is the one user call sent without a token; every other method requires one.
        return requestType != RequestMethod.Create;
    }

    protected String getEmail()
    {
        return (String)getValue("Email");
    }

    /**
     * All three values are written on every call, so a null argument still sets that key.
     */
    protected  void setPasswords(String currentPassword, String password, String passwordConfirm)
    {
        putString("CurrentPassword", currentPassword);
        putString("Password", password);
        putString("PasswordConfirm", passwordConfirm);
    }

    public static class Create extends UserRequest {

        protected Create(Parcel in) {
            super(in);
        }

        /**
         * Made public so code can read back the email set on a create request.
         */
        @Override
        public String getEmail()
        {
            return super.getEmail();
        }

        public Create()
        {
            super(com.solvolor.library.common.Restful.Request.RequestMethod.Create);
        }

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
            super.setPasswords(currentPassword, password, passwordConfirm);
        }

        public Update(long id)
        {
            // The user id becomes the path segment, so an update is addressed to that one user.
            super(com.solvolor.library.common.Restful.Request.RequestMethod.Update, Long.toString(id));
        }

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
