/*
 * Builds the password-reset Create request under "json/user-actions"/"reset-password". It carries
 * the email, verification code, new password and its confirmation as four string values.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

abstract public class ResetPasswordRequest extends EntouchRequestBase
{
    /**
     * Private and argument-free, so Create's public constructor reaches it through the implicit
     * super() call.
     */
    private ResetPasswordRequest()
    {
        super("json/user-actions", "reset-password", com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create);
    }

    protected ResetPasswordRequest(Parcel parcel)
    {
        super(parcel);
    }

    public static class Create extends ResetPasswordRequest
    {
        //region Infrastructure

        public final static Parcelable.Creator<Create> CREATOR = new Parcelable.Creator<Create>() {
            @Override
            public Create createFromParcel(Parcel parcel) { return new Create(parcel); }

            @Override
            public Create[] newArray(int size) { return new Create[size]; }
        };

        protected Create(Parcel parcel) { super(parcel); }

        //endregion

        public Create(String email, String verificationCode, String newPassword,
                      String passwordConfirm)
        {
            // The implicit super() has already set the path and method before these values are
            // stored. The strings are stored as given, and the password is not compared with its
            // confirmation here.
            this.putString("Email", email);
            this.putString("Code", verificationCode);
            this.putString("Password", newPassword);
            this.putString("PasswordConfirm", passwordConfirm);
        }
    }
}
