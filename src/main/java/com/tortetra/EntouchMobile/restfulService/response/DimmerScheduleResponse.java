package com.tortetra.EntouchMobile.restfulService.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDimmerSchedule;
import com.tortetra.EntouchMobile.entity.DimmerScheduleEntity;

/**
 * Response type for dimmer schedule requests; entries are parsed into DimmerScheduleEntity through
 * the nested adapter.
 */
public class DimmerScheduleResponse extends com.solvolor.library.common.Restful.Response.DimmerScheduleResponse
{
	/**
	 * Adapts DimmerScheduleEntity to iDimmerSchedule. setDimmer and setDescription are empty, so
	 * those payload values are discarded.
	 */
	static class DimmerScheduleResponseEntity extends DimmerScheduleEntity implements iDimmerSchedule
	{
		public static final Parcelable.Creator<DimmerScheduleResponseEntity> CREATOR = new Creator<DimmerScheduleResponseEntity>()
		{
			@Override
			public DimmerScheduleResponseEntity createFromParcel(Parcel source)
			{
				// Rebuilt from a parcel by filling a fresh entity with the parent's
				// readFromParcel.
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
		public void setEndTime(Short end)
		{
			this.endTime = end;
		}

		@Override
		public void setStartTime(Short start)
		{
			this.startTime = start;
		}

		@Override
		public void setOffLevel(Byte offLevel)
		{
			this.offLevel = offLevel;
		}

		@Override
		public void setStartLevel(Byte startLevel)
		{
			this.startLevel = startLevel;
		}

		@Override
		public void setNextRun(String nextRun)
		{
			this.nextRun = nextRun;
		}

		@Override
		public void setCount(Integer count)
		{
			this.count = count;
		}

		@Override
		public void setActive(Boolean active)
		{
            this.active = active;
		}

		@Override
		public void setDimmer(Boolean dimmer)
		{
		}

        @Override
        public void setDescription(String description) {

        }
    }
}
