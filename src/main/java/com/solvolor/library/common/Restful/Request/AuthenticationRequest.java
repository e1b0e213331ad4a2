/*
 * Builds the request for authenticating with an email and password. The only way to create one is
 * through the nested login class, because the enclosing constructors are private. login hashes the
 * password with MD5, turns the digest into lowercase hex with toHex, and stores both values
 * through the base class's putString.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class AuthenticationRequest extends EntouchRequestBase {
    @Override
    protected boolean requiresToken() {
        // Authenticate requests are sent without a token.
        return false;
    }

    private AuthenticationRequest() {
        super("rest", "authenticate", com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create);
    }

    private AuthenticationRequest(Parcel in) {
        super(in);
    }

    /**
     * Each byte becomes two hex digits, high nibble first. The masks drop the sign extension of
     * negative bytes: (byte)0xA5 is -91, v & 0xF0 gives 0xA0, which shifts to 10 for 'a', and v &
     * 0x0F gives 5, so the result is "a5".
     */
    private static String toHex(byte[] bytes) {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j];
            hexChars[j * 2] = hexArray[(v & 0xF0) >> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static class login extends AuthenticationRequest {
        public static final Parcelable.Creator<login> CREATOR = new Parcelable.Creator<login>() {
            @Override
            public login createFromParcel(Parcel in) {
                return new login(in);
            }

            @Override
            public login[] newArray(int size) {
                return new login[size];
            }
        };

        protected login(Parcel in) {
            super(in);
        }

        public login(String email, String password) throws NoSuchAlgorithmException {
            super();
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of a non-ASCII password
            // depends on that charset. The body carries the hex digest, never the raw password.
            md.update(password.getBytes());
            password = AuthenticationRequest.toHex(md.digest());

            putString("Email", email);
            putString("Password", password);
        }
    }
}
