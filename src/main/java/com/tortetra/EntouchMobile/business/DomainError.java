/*
 * Parcelable error value that holds a numeric code, a message and an optional map of string
 * details. It is written to a Parcel and rebuilt from one field by field, in the same order each
 * way.
 */
package com.tortetra.EntouchMobile.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class DomainError implements Parcelable {

    public final int code;
    public final String message;
    public final Map<String, String> details;
    public static final Parcelable.Creator<DomainError> CREATOR = new Parcelable.Creator<DomainError>() {
        @Override
        public DomainError createFromParcel(Parcel source) {
            final int c = source.readInt();
            final String m = source.readString();
            final int count = source.readInt();
            final Map<String, String> details;
            // A count of zero gives a null map, so an empty details map written by writeToParcel
            // comes back as null rather than as an empty map.
            if (count > 0) {
                details = new HashMap<String, String>();
                for (int i = 0; i < count; i++) {
                    // The key is read before the value, which matches the write order in
                    // writeToParcel.
                    details.put(source.readString(), source.readString());
                }
            } else {
                details = null;
            }
            return new DomainError(c, m, details);
        }

        @Override
        public DomainError[] newArray(int size) {
            return new DomainError[size];
        }
    };

    public DomainError(final int code, final String message) {
        this(code, message, null);
    }

    public DomainError(final int code, final String message, final Map<String, String> details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.message);
        // Null details are written as a count of 0, the same as an empty map. createFromParcel
        // uses the count to know how many key/value pairs follow.
        if (this.details == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(details.size());
            for (final Map.Entry<String, String> e : details.entrySet()) {
                dest.writeString(e.getKey());
                dest.writeString(e.getValue());
            }
        }
    }
}
