/*
 * Lets code written against iDimmerSchedule fill a DimmerScheduleEntity, mostly ignoring null
 * arguments, and gives that adapter a Parcelable creator.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDimmerSchedule;
import com.tortetra.EntouchMobile.entity.DimmerScheduleEntity;

public class DimmerScheduleResponse extends com.solvolor.library.common.Restful.Response.DimmerScheduleResponse
{
	/**
	 * Adapts DimmerScheduleEntity to iDimmerSchedule. setPendingPush and setZoneMacAddress are
	 * empty, so those payload values are discarded.
	 */
	static class DimmerScheduleResponseEntity extends DimmerScheduleEntity implements iDimmerSchedule
	{
		/**
		 * Creates an empty entity and lets DimmerScheduleEntity's readFromParcel restore it from
		 * the parcel.
		 */
		public static final Parcelable.Creator<DimmerScheduleResponseEntity> CREATOR = new Creator<DimmerScheduleResponseEntity>()
		{
			@Override
			public DimmerScheduleResponseEntity createFromParcel(Parcel source)
			{
				DimmerScheduleResponseEntity entity = new DimmerScheduleResponseEntity();
				entity.readFromParcel(source);
				return entity;
			}

			@Override
			public DimmerScheduleResponseEntity[] newArray(int size)
			{
				return new DimmerScheduleResponseEntity[size];
			}
		};

		@Override
		public void setStartMinute(Short minute)
		{
			// A null argument leaves the field at its current value; the same guard applies to
			// hour, period, day of week and light level.
			if (minute != null) this.minutes = minute;
		}

		@Override
		public void setStartHour(Short hour)
		{
			if (hour != null) this.hour = hour;
		}

		@Override
		public void setPeriod(Byte period)
		{
			if (period != null) this.period = period;
		}

		@Override
		public void setDayOfWeek(Byte day)
		{
			if (day != null) this.dayOfWeek = day;
		}

		@Override
		public void setDeviceMacAddress(String macAddress)
		{
			// Unlike the numeric setters, a null MAC address is assigned as is.
			this.miWiMacAddress = macAddress;
		}

		@Override
		public void setLightLevel(Integer level)
		{
			if (level != null) this.lightLevel = level;
		}

		@Override
		public void setSkipped(Boolean skipped)
		{
            // A null skipped flag is stored as false.
            this.skipped = skipped != null && skipped;
		}

		@Override
		public void setPendingPush(Boolean pendingPush)
		{
		}

        @Override
        public void setZoneMacAddress(String zoneMacAddress) {

        }
    }
}
