/*
 * Gives the shared library's dimmer response an app-side subclass with Parcelable support. It also
 * adds a wrapper that lets code written against iDimmer fill a DimmerEntity. Each wrapper setter
 * copies its argument straight into one DimmerEntity field, usually a field with a different name,
 * so this mapping alone decides which entity field holds which payload value. The outer CREATOR
 * and the Parcel constructor leave parceling to the library superclass, while the wrapper's own
 * CREATOR uses DimmerEntity's readFromParcel.
 */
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

public class DimmerResponse extends com.solvolor.library.common.Restful.Response.DimmerResponse
{
	/**
	 * Adapts DimmerEntity to the iDimmer setter interface. Setters for device group id, profile
	 * id, last update and schedule update are empty, so those values from the payload are dropped.
	 */
	static class DimmerEntityWrapper extends DimmerEntity implements iDimmer
	{
		/**
		 * Rebuilds a wrapper by creating an empty instance and letting DimmerEntity's
		 * readFromParcel fill it, so the read order is the one that method defines.
		 */
		public static final Parcelable.Creator<DimmerEntityWrapper> CREATOR = new Creator<DimmerEntityWrapper>()
		{
			@Override
			public DimmerEntityWrapper createFromParcel(Parcel source)
			{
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
		public void setOverrideStatus(HoldMode value)
		{
			// The hold mode passed as override status is kept in the entity's range field.
			this.range = value;
		}

		/**
		 * Intentionally empty: the incoming device group id is not stored on the entity.
		 */
		@Override
		public void setDeviceGroupId(Long id)
		{
		}

		@Override
		public void setMacAddress(String value)
		{
			// The MAC address goes into name, while setName below writes to type, so the two
			// values are stored in different fields.
			this.name = value;
		}

		@Override
		public void setOnline(Boolean value)
		{
			// Null counts as offline: scheduled becomes true only for a non-null true value.
			this.scheduled = value != null && value;
		}

		@Override
		public void setLcdDimBrightTimeout(Integer value)
		{
			this.address = value;
		}

		@Override
		public void setDrLevel(Integer value)
		{
			this.minLevel = value;
		}

		@Override
		public void setSensor2RawData(Integer value)
		{
			this.delay = value;
		}

		@Override
		public void setLcdDimBrightness(Integer value)
		{
			this.startLevel = value;
		}

		@Override
		public void setOverrideDuration(DimmerSchedule value)
		{
			// The schedule object is assigned by reference, not copied.
			this.schedule = value;
		}

		@Override
		public void setDeleted(Boolean value)
		{
			this.locked = value;
		}

		@Override
		public void setScheduleType(ScheduleType value)
		{
			this.curve = value;
		}

		@Override
		public void setActive(Boolean value)
		{
			this.dimmable = value;
		}

		@Override
		public void setZoneMacAddress(String value)
		{
			this.description = value;
		}

		@Override
		public void setScheduleStatus(ProgramPeriod value)
		{
			this.mode = value;
		}

		@Override
		public void setConnected(Boolean value)
		{
			this.inverted = value;
		}

		@Override
		public void setAlertCount(Integer value)
		{
			this.channel = value;
		}

		/**
		 * Ignored, like setScheduleLastUpdateUtc.
		 */
		@Override
		public void setLastUpdate(Date value)
		{
		}

		@Override
		public void setUnitMode(Integer value)
		{
			this.priority = value;
		}

		@Override
		public void setSerialNumber(String value)
		{
			this.code = value;
		}

		@Override
		public void setSensor1RawData(Integer value)
		{
			this.step = value;
		}

		@Override
		public void setName(String value)
		{
			this.type = value;
		}

		@Override
		public void setDrEventActive(Boolean value)
		{
			this.enabled = value;
		}

		@Override
		public void setProfileId(Long l)
		{
		}

		@Override
		public void setSecurityMode(KeypadLock value)
		{
			this.profile = value;
		}

		@Override
		public void setScheduleLastUpdateUtc(Date value)
		{
		}

		@Override
		public void setFacilityId(Long value)
		{
			this.timeout = value;
		}

		@Override
		public void setLightLevel(Integer value)
		{
			this.endLevel = value;
		}

		@Override
		public void setSecurityPassword(String value)
		{
			this.group = value;
		}

		@Override
		public void setId(Long l)
		{
			// The record id is stored in lastModified; no other setter here writes that field.
			this.lastModified = l;
		}

		@Override
		public void setDrStatus(Integer value)
		{
			this.maxLevel = value;
		}

		@Override
		public void setLcdDimBrightEnable(Boolean value)
		{
			this.visible = value;
		}

		@Override
		public void setBrightness(Integer value)
		{
			this.sortOrder = value;
		}
	}

	/**
	 * Recreates the outer response through the protected Parcel constructor, leaving all field
	 * reads to the library superclass.
	 */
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
