package com.tortetra.EntouchMobile.restfulService.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDimmer;
import com.tortetra.EntouchMobile.entity.DimmerEntity;

import java.util.Date;

import model.DimmerSchedule;
import model.HoldMode;
import model.KeypadLock;
import model.ProgramPeriod;
import model.ScheduleType;

/**
 * Response type for dimmer requests; items are read through DimmerEntityWrapper so each parsed
 * dimmer lands directly in a DimmerEntity's fields.
 */
public class DimmerResponse extends com.solvolor.library.common.Restful.Response.DimmerResponse
{
	/**
	 * Adapts DimmerEntity to the iDimmer setter interface. Setters for id, created date, modified
	 * date and facility id are empty, so those values from the payload are dropped.
	 */
	static class DimmerEntityWrapper extends DimmerEntity implements iDimmer
	{
		public static final Parcelable.Creator<DimmerEntityWrapper> CREATOR = new Creator<DimmerEntityWrapper>()
		{
			@Override
			public DimmerEntityWrapper createFromParcel(Parcel source)
			{
				// Parcelable rebuild: start from an empty wrapper and let DimmerEntity's own
				// readFromParcel fill it, so field order stays defined in one place.
				DimmerEntityWrapper wrapper = new DimmerEntityWrapper();
				wrapper.readFromParcel(source);
				return wrapper;
			}

			@Override
			public DimmerEntityWrapper[] newArray(int size)
			{
				return new DimmerEntityWrapper[size];
			}
		};

		@Override
		public void setRange(HoldMode value)
		{
			this.range = value;
		}

		/**
		 * Intentionally empty: the incoming id is not stored on the entity.
		 */
		@Override
		public void setId(Long id)
		{
		}

		@Override
		public void setName(String value)
		{
			this.name = value;
		}

		@Override
		public void setScheduled(Boolean value)
		{
			// A null from the payload is stored as false, since the field takes a plain true/false
			// value here.
			this.scheduled = value != null && value;
		}

		@Override
		public void setAddress(Integer value)
		{
			this.address = value;
		}

		@Override
		public void setMinLevel(Integer value)
		{
			this.minLevel = value;
		}

		@Override
		public void setDelay(Integer value)
		{
			this.delay = value;
		}

		@Override
		public void setStartLevel(Integer value)
		{
			this.startLevel = value;
		}

		@Override
		public void setSchedule(DimmerSchedule value)
		{
			this.schedule = value;
		}

		@Override
		public void setLocked(Boolean value)
		{
			this.locked = value;
		}

		@Override
		public void setCurve(ScheduleType value)
		{
			this.curve = value;
		}

		@Override
		public void setDimmable(Boolean value)
		{
			this.dimmable = value;
		}

		@Override
		public void setDescription(String value)
		{
			this.description = value;
		}

		@Override
		public void setMode(ProgramPeriod value)
		{
			this.mode = value;
		}

		@Override
		public void setInverted(Boolean value)
		{
			this.inverted = value;
		}

		@Override
		public void setChannel(Integer value)
		{
			this.channel = value;
		}

		/**
		 * Ignored, like setModifiedDate; only lastModified is kept as a timestamp.
		 */
		@Override
		public void setCreatedDate(Date value)
		{
		}

		@Override
		public void setPriority(Integer value)
		{
			this.priority = value;
		}

		@Override
		public void setCode(String value)
		{
			this.code = value;
		}

		@Override
		public void setStep(Integer value)
		{
			this.step = value;
		}

		@Override
		public void setType(String value)
		{
			this.type = value;
		}

		@Override
		public void setEnabled(Boolean value)
		{
			this.enabled = value;
		}

		@Override
		public void setFacilityId(Long l)
		{
		}

		@Override
		public void setProfile(KeypadLock value)
		{
			this.profile = value;
		}

		@Override
		public void setModifiedDate(Date value)
		{
		}

		@Override
		public void setTimeout(Long value)
		{
			this.timeout = value;
		}

		@Override
		public void setEndLevel(Integer value)
		{
			this.endLevel = value;
		}

		@Override
		public void setGroup(String value)
		{
			this.group = value;
		}

		@Override
		public void setLastModified(Long l)
		{
			this.lastModified = l;
		}

		@Override
		public void setMaxLevel(Integer value)
		{
			this.maxLevel = value;
		}

		@Override
		public void setVisible(Boolean value)
		{
			this.visible = value;
		}

		@Override
		public void setSortOrder(Integer value)
		{
			this.sortOrder = value;
		}
	}

	public static final Parcelable.Creator<DimmerResponse> CREATOR = new Creator<DimmerResponse>()
	{
		@Override
		public DimmerResponse createFromParcel(Parcel source)
		{
			return new DimmerResponse(source);
		}

		@Override
		public DimmerResponse[] newArray(int size)
		{
			return new DimmerResponse[size];
		}
	};

	public DimmerResponse()
	{
		super();
	}

	protected DimmerResponse(Parcel in)
	{
		super(in);
	}
}
