/*
 * Mutable holder of zone settings (strings, ints, bytes, booleans and model-type values) that can
 * be passed between Android components as a Parcelable. The private Parcel constructor reads
 * exactly the fields that writeToParcel writes, in the same sequence, so adding, removing or
 * moving a field means changing both methods together. The parcel order is not the declaration
 * order: startMinute and endMinute are written before minValue and maxValue.
 */
package com.tortetra.EntouchMobile.business;

import android.os.Parcel;
import android.os.Parcelable;

import model.AdjustmentOption;
import model.DevicePlatform;
import model.EnergyManagementMode;
import model.DimmerHoldDuration;
import model.FanCirculationTime;
import model.FanMode;
import model.FanStatus;
import model.DimmerSchedule;
import model.SystemMode;
import model.HvacMode;
import model.Occupancy;
import model.KeypadLock;
import model.OutputSlot;
import model.TemperatureUnit;
import model.SetPointMode;

public class ZoneSettings implements Parcelable {
    public String name;
    public String description;
    public boolean enabled;
    public int startHour;
    public int endHour;
    public int minValue;
    public int maxValue;
    public int startMinute;
    public int endMinute;
    public int step;
    public int priority;
    public boolean overridable;
    public TemperatureUnit heatingMode;
    public SystemMode coolingMode;
    public FanMode fanMode;
    public FanStatus humidityMode;
    public EnergyManagementMode scheduleType;
    public DimmerSchedule unitSystem;
    public KeypadLock sensorType;
    public SetPointMode alarmType;
    public DevicePlatform devicePlatform;
    public Occupancy holdType;
    public HvacMode lockType;
    public String notes;
    /**
     * Raw byte copied through the parcel unchanged. It is not the same as the flags parameter of
     * writeToParcel.
     */
    public byte flags;

    public AdjustmentOption layout;
    public byte mode;
    public byte fanSpeed;
    public int offsetMinutes;
    public int durationMinutes;
    public byte dayMask;
    public byte startDay;
    public byte endDay;
    public byte rank;
    public byte level;
    public boolean active;
    public OutputSlot thermostatType;
    public FanCirculationTime zoneType;
    public DimmerHoldDuration dimmerHoldDuration;
    public boolean autoMode;
    public boolean hidden;
    public boolean locked;

    /**
     * Creator object required by the Parcelable contract; it delegates to the private constructor.
     */
    public static final Parcelable.Creator<ZoneSettings> CREATOR = new Parcelable.Creator<ZoneSettings>() {
        @Override
        public ZoneSettings createFromParcel(Parcel source) {

            return new ZoneSettings(source);
        }

        @Override
        public ZoneSettings[] newArray(int size) {
            return new ZoneSettings[size];
        }
    };

    /**
     * Every field starts at its Java default: null for objects, zero for numbers and false for
     * booleans.
     */
    public ZoneSettings() {
        // default constructor
    }

    /**
     * Private, so it is reached only through CREATOR, which gives it a Parcel positioned at the
     * data written by writeToParcel.
     */
    private ZoneSettings(Parcel source) {
        this.name = source.readString();
        this.description = source.readString();
        // Each boolean travels as one byte, and only the value 1 reads back as true.
        this.enabled = source.readByte() == 1;
        this.startHour = source.readInt();
        this.endHour = source.readInt();
        this.startMinute = source.readInt();
        this.endMinute = source.readInt();
        // minValue and maxValue come after the minutes here. This matches the write order, not the
        // order in which the fields are declared.
        this.minValue = source.readInt();
        this.maxValue = source.readInt();
        this.step = source.readInt();
        this.priority = source.readInt();
        this.overridable = source.readByte() == 1;
        // Each object field is written with writeSerializable and cast back here, so a null field
        // comes back as null. A read out of step with the write sequence would make these casts
        // throw ClassCastException.
        this.heatingMode = (TemperatureUnit) source.readSerializable();
        this.coolingMode = (SystemMode) source.readSerializable();
        this.fanMode = (FanMode) source.readSerializable();
        this.humidityMode = (FanStatus) source.readSerializable();
        this.scheduleType = (EnergyManagementMode) source.readSerializable();
        this.unitSystem = (DimmerSchedule) source.readSerializable();
        this.sensorType = (KeypadLock) source.readSerializable();
        this.alarmType = (SetPointMode) source.readSerializable();
        this.devicePlatform = (DevicePlatform) source.readSerializable();
        this.holdType = (Occupancy) source.readSerializable();
        this.lockType = (HvacMode) source.readSerializable();
        this.notes = source.readString();

        this.flags = source.readByte();

        // Second group of fields, read in the same sequence as the second group in writeToParcel.
        this.layout = (AdjustmentOption) source.readSerializable();
        this.mode = source.readByte();
        this.fanSpeed = source.readByte();
        this.offsetMinutes = source.readInt();
        this.durationMinutes = source.readInt();
        this.dayMask = source.readByte();
        this.startDay = source.readByte();
        this.endDay = source.readByte();
        this.rank = source.readByte();
        this.level = source.readByte();
        this.active = source.readByte() == 1;
        this.thermostatType = (OutputSlot) source.readSerializable();
        this.zoneType = (FanCirculationTime) source.readSerializable();
        this.dimmerHoldDuration = (DimmerHoldDuration) source.readSerializable();
        this.autoMode = source.readByte() == 1;
        this.hidden = source.readByte() == 1;
        this.locked = source.readByte() == 1;
    }

    /**
     * Nothing special such as a file descriptor is written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        // Written as 1 or 0 to match the equals-1 test in the constructor.
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeInt(this.startHour);
        dest.writeInt(this.endHour);
        dest.writeInt(this.startMinute);
        dest.writeInt(this.endMinute);
        dest.writeInt(this.minValue);
        dest.writeInt(this.maxValue);
        dest.writeInt(this.step);
        dest.writeInt(this.priority);
        dest.writeByte((byte) (this.overridable ? 1 : 0));
        dest.writeSerializable(this.heatingMode);
        dest.writeSerializable(this.coolingMode);
        dest.writeSerializable(this.fanMode);
        dest.writeSerializable(this.humidityMode);
        dest.writeSerializable(this.scheduleType);
        dest.writeSerializable(this.unitSystem);
        dest.writeSerializable(this.sensorType);
        dest.writeSerializable(this.alarmType);
        dest.writeSerializable(this.devicePlatform);
        dest.writeSerializable(this.holdType);
        dest.writeSerializable(this.lockType);
        dest.writeString(this.notes);
        dest.writeByte(this.flags);

        dest.writeSerializable(this.layout);
        dest.writeByte(this.mode);
        dest.writeByte(this.fanSpeed);
        dest.writeInt(this.offsetMinutes);
        dest.writeInt(this.durationMinutes);
        dest.writeByte(this.dayMask);
        dest.writeByte(this.startDay);
        dest.writeByte(this.endDay);
        dest.writeByte(this.rank);
        dest.writeByte(this.level);
        dest.writeByte((byte) (this.active ? 1 : 0));
        dest.writeSerializable(this.thermostatType);
        dest.writeSerializable(this.zoneType);
        dest.writeSerializable(this.dimmerHoldDuration);
        // Reading stops after locked, so any field appended here needs a matching read at the end
        // of the constructor.
        dest.writeByte((byte) (this.autoMode ? 1 : 0));
        dest.writeByte((byte) (this.hidden ? 1 : 0));
        dest.writeByte((byte) (this.locked ? 1 : 0));
    }

}
