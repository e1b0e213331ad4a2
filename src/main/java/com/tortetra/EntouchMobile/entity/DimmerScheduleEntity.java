package com.tortetra.EntouchMobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One dimmer schedule slot (day 0-6 from Sunday, period 0-3): start time, light level and
 * whether the slot is skipped. Parcelable; the field order of writeToParcel and readFromParcel is
 * the wire format, so both must change together.
 */
public class DimmerScheduleEntity implements Parcelable, Cloneable
{
    public int              dayOfWeek;
    public int              period;
    public int              hour;
    public int              minutes;
    public boolean          skipped;
    public int              lightLevel;
    public String           miWiMacAddress;

    protected void readFromParcel( Parcel in )
    {
        dayOfWeek = in.readInt();
        period = in.readInt();
        hour = in.readInt();
        minutes = in.readInt();
        skipped = in.readByte() == 1;
        lightLevel = in.readInt();
        miWiMacAddress = in.readString();
    }

    public static final Creator<DimmerScheduleEntity> CREATOR = new Creator<DimmerScheduleEntity>()
    {
        @Override
        public DimmerScheduleEntity createFromParcel(Parcel in)
        {
            DimmerScheduleEntity entity = new DimmerScheduleEntity();

            entity.readFromParcel( in );

            return entity;
        }

        @Override
        public DimmerScheduleEntity[] newArray(int size)
        {
            return new DimmerScheduleEntity[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt( dayOfWeek );
        out.writeInt( period );
        out.writeInt( hour );
        out.writeInt( minutes );
        out.writeByte( (byte) ( skipped ? 1 : 0 ) );
        out.writeInt( lightLevel );
        out.writeString( miWiMacAddress );
    }

    /**
     * A field-by-field copy.
     */
    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch( CloneNotSupportedException cnse )
        {
            // Should never occur since we implement Cloneable.
            throw new RuntimeException(cnse);
        }
    }
}
