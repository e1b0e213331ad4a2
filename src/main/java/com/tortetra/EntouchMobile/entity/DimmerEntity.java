/*
 * Holds one dimmer's settings in public fields and moves them through an Android Parcel.
 * writeToParcel and readFromParcel must handle the fields in exactly the same order, because a
 * Parcel carries no field names. Nullable Integer and Long fields are written as their type's
 * MIN_VALUE, since Parcel primitives cannot hold null, and readFromParcel turns that value back
 * into null. Booleans travel as one byte each, and the five model objects use Java serialization.
 * CREATOR rebuilds an instance by creating an empty one and then calling readFromParcel.
 */
package com.tortetra.EntouchMobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import model.DimmerSchedule;
import model.HoldMode;
import model.KeypadLock;
import model.ProgramPeriod;
import model.ScheduleType;

public class DimmerEntity implements Parcelable, Cloneable
{
    /**
     * Nullable; a null is written as Integer.MIN_VALUE, so a real value of Integer.MIN_VALUE
     * cannot survive a round trip and comes back as null.
     */
    public Integer          sortOrder;
    public long             lastModified;
    public String           name;
    public String           type;
    public String           group;
    public String           code;
    public String           description;
    public boolean          enabled;
    public boolean          dimmable;
    public boolean          inverted;
    public boolean          locked;
    public boolean          scheduled;
    public boolean          visible;
    public Integer          minLevel;
    public Integer          maxLevel;
    public Integer          startLevel;
    public Integer          endLevel;
    public Integer          step;
    public Integer          delay;
    public Integer          priority;
    public Integer          channel;
    public Integer          address;
    public Long             timeout;
    public DimmerSchedule   schedule;
    public HoldMode         range;
    public ProgramPeriod    mode;
    public ScheduleType     curve;
    public KeypadLock       profile;

    /**
     * Reads in the same order writeToParcel writes; adding, removing or reordering a field on only
     * one side shifts every field after it and corrupts the rest of the read.
     */
    protected void readFromParcel( Parcel in )
    {
        sortOrder = in.readInt();

        if(sortOrder == Integer.MIN_VALUE)
            sortOrder = null;

        lastModified = in.readLong();
        name = in.readString();
        type = in.readString();
        group = in.readString();
        code = in.readString();
        description = in.readString();
        // Each boolean is one byte; only a byte equal to 1 reads as true, and any other value
        // reads as false.
        enabled = in.readByte() == 1;
        dimmable = in.readByte() == 1;
        inverted = in.readByte() == 1;
        locked = in.readByte() == 1;
        scheduled = in.readByte() == 1;
        visible = in.readByte() == 1;
        minLevel = in.readInt();

        // Integer.MIN_VALUE marks a null value in the parcel
        if(minLevel == Integer.MIN_VALUE)
            minLevel = null;

        maxLevel = in.readInt();

        if(maxLevel == Integer.MIN_VALUE)
            maxLevel = null;

        startLevel = in.readInt();

        if(startLevel == Integer.MIN_VALUE)
            startLevel = null;

        endLevel= in.readInt();

        if(endLevel == Integer.MIN_VALUE)
            endLevel = null;

        step= in.readInt();

        if(step == Integer.MIN_VALUE)
            step = null;

        delay = in.readInt();

        if(delay == Integer.MIN_VALUE)
            delay = null;

        priority = in.readInt();

        if(priority == Integer.MIN_VALUE)
            priority = null;

        channel = in.readInt();

        if(channel == Integer.MIN_VALUE)
            channel = null;

        address = in.readInt();

        if(address == Integer.MIN_VALUE)
            address = null;

        // timeout uses Long.MIN_VALUE as its null marker, matching the writeLong in writeToParcel.
        timeout = in.readLong();

        if(timeout == Long.MIN_VALUE)
            timeout = null;

        // The serialized objects come last, in the same order they are written; a written null
        // reads back as null.
        schedule = (DimmerSchedule)in.readSerializable();
        range = (HoldMode)in.readSerializable();
        mode = (ProgramPeriod)in.readSerializable();
        curve = (ScheduleType)in.readSerializable();
        profile = (KeypadLock)in.readSerializable();
    }

    /**
     * Parcelable needs this static CREATOR; it uses the default constructor, so every field is set
     * only by readFromParcel.
     */
    public static final Creator<DimmerEntity> CREATOR = new Creator<DimmerEntity>()
    {
        @Override
        public DimmerEntity createFromParcel(Parcel in)
        {
            DimmerEntity entity = new DimmerEntity();

            entity.readFromParcel( in );

            return entity;
        }

        @Override
        public DimmerEntity[] newArray(int size)
        {
            // The array's slots are all null until the caller fills them.
            return new DimmerEntity[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Example: sortOrder null writes -2147483648, which readFromParcel turns back into null;
        // sortOrder 5 writes 5.
        out.writeInt( sortOrder != null ? sortOrder : Integer.MIN_VALUE );
        out.writeLong( lastModified );
        out.writeString( name );
        out.writeString( type );
        out.writeString( group );
        out.writeString( code );
        out.writeString( description );
        // true is written as 1 and false as 0, which matches the "== 1" test in readFromParcel.
        out.writeByte( (byte) ( enabled ? 1 : 0 ) );
        out.writeByte( (byte) ( dimmable ? 1 : 0 ) );
        out.writeByte( (byte) ( inverted ? 1 : 0 ) );
        out.writeByte( (byte) ( locked ? 1 : 0 ) );
        out.writeByte( (byte) ( scheduled ? 1 : 0 ) );
        out.writeByte( (byte) ( visible ? 1 : 0 ) );
        out.writeInt( minLevel != null ? minLevel : Integer.MIN_VALUE );
        out.writeInt( maxLevel != null ? maxLevel : Integer.MIN_VALUE );
        out.writeInt( startLevel  != null ? startLevel : Integer.MIN_VALUE );
        out.writeInt( endLevel != null ? endLevel : Integer.MIN_VALUE );
        out.writeInt( step != null ? step : Integer.MIN_VALUE );
        out.writeInt( delay != null ? delay : Integer.MIN_VALUE );
        out.writeInt( priority != null ? priority : Integer.MIN_VALUE );
        out.writeInt( channel != null ? channel : Integer.MIN_VALUE );
        out.writeInt( address != null ? address : Integer.MIN_VALUE );
        out.writeLong( timeout != null ? timeout : Long.MIN_VALUE );
        out.writeSerializable( schedule );
        out.writeSerializable( range );
        out.writeSerializable( mode );
        out.writeSerializable( curve );
        out.writeSerializable( profile );
    }

    @Override
    public Object clone()
    {
        try
        {
            // Object.clone makes a shallow copy, so the clone shares its schedule, range, mode,
            // curve and profile objects with the original.
            return super.clone();
        }
        catch( CloneNotSupportedException cnse )
        {
            // Should never occur since we implement Cloneable.
            throw new RuntimeException(cnse);
        }
    }
}
