/*
 * Carries one log entry (value range, time, message, flags and a HoldMode payload) through Android
 * parcels, and can copy itself. writeToParcel and readFromParcel must keep the same field order.
 * CREATOR builds an empty instance and fills it with readFromParcel, which subclasses can also
 * call.
 */
package com.tortetra.EntouchMobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import model.HoldMode;

public class DcLogEntity implements Parcelable, Cloneable {

    public Short startValue;
    public Short endValue;
    public Long timestamp;
    public String message;

    public int logNumber;

    public boolean isAlarm;

    public HoldMode payload;

    /**
     * Booleans travel as ints, with 1 meaning true. The start and end values are read as ints and
     * narrowed back to short.
     */
    protected void readFromParcel(Parcel in) {
        this.logNumber = in.readInt();
        this.isAlarm = in.readInt() == 1;
        // The payload travels as a Java Serializable and is cast back to HoldMode. A null payload
        // reads back as null.
        this.payload = (HoldMode)in.readSerializable();
        this.isActive = in.readInt() == 1;
        this.isEnabled = in.readInt() == 1;
        this.startValue = (short)in.readInt();
        this.isWarning = in.readInt() == 1;
        this.isFault = in.readInt() == 1;
        this.isOverride = in.readInt() == 1;
        this.endValue = (short)in.readInt();
        this.timestamp = in.readLong();
        this.message = in.readString();
    }

    public boolean isActive;

    public boolean isEnabled;
    public boolean isWarning;
    public boolean isFault;
    public boolean isOverride;

    public DcLogEntity(){};

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.logNumber);
        out.writeInt(this.isAlarm ? 1 : 0);
        out.writeSerializable(this.payload);
        out.writeInt(this.isActive ? 1 : 0);
        out.writeInt(this.isEnabled ? 1 : 0);
        // startValue, endValue and timestamp are unboxed here, so each must be set before writing;
        // a null value throws a NullPointerException.
        out.writeInt(this.startValue);
        out.writeInt(this.isWarning ? 1 : 0);
        out.writeInt(this.isFault ? 1 : 0);
        out.writeInt(this.isOverride ? 1 : 0);
        out.writeInt(this.endValue);
        out.writeLong(this.timestamp);
        out.writeString(this.message);
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the payload object and the message
     * with the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            // Cannot occur while the class implements Cloneable. Wrapping it means callers need no
            // checked exception.
            throw new RuntimeException(ex);
        }
    }

    public static final Creator<DcLogEntity> CREATOR = new Parcelable.Creator<DcLogEntity>() {
        @Override
        public DcLogEntity createFromParcel(Parcel in) {
            DcLogEntity info = new DcLogEntity();
            info.readFromParcel(in);
            return info;
        }

        @Override
        public DcLogEntity[] newArray(int size) {
            return new DcLogEntity[size];
        }
    };
}
