/*
 * A parcelable log response whose wrapper maps iDcLog setters onto fields inherited from
 * DcLogEntity. The target fields carry unrelated names: setDrStatus writes endValue, setPemStatus
 * writes startValue, setMacAddress writes message and setOnline writes isFault. Code reading a
 * DcLogEntity built here must use this mapping. The response inherits processResponse unchanged.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDcLog;
import com.tortetra.EntouchMobile.entity.DcLogEntity;

import model.HoldMode;

public class DcLogResponse extends com.solvolor.library.common.Restful.Response.DcLogResponse {

	public DcLogResponse() { }

	private DcLogResponse(Parcel in) {
        super(in);
	}

	public static final Parcelable.Creator<DcLogResponse> CREATOR = new Parcelable.Creator<DcLogResponse>() {
		public DcLogResponse createFromParcel(Parcel in) {
			return new DcLogResponse(in);
		}

		public DcLogResponse[] newArray(int size) {
			return new DcLogResponse[size];
		}
	};

	/**
	 * Boolean flags land in isWarning, isOverride, isActive, isAlarm, isFault and isEnabled. The
	 * light level goes to logNumber and the override mode to payload.
	 */
	static class DcLogEntityWrapper extends DcLogEntity implements iDcLog {

		@Override
		public void setDrStatus(Short val) {
			this.endValue = val;
		}

		@Override
		public void setDrRunning(boolean val) {
			this.isWarning = val;
		}

		@Override
		public void setDrOptOut(boolean val) {
			this.isOverride = val;
		}

		@Override
		public void setDrOptOutRemote(boolean val) {
			this.isActive = val;
		}

		@Override
		public void setLightLevelReading(int val) {
			this.logNumber = val;
		}

		@Override
		public void setOverrideStatus(HoldMode mode) {
			this.payload = mode;
		}

		@Override
		public void setTimestamp(Long val) {
			this.timestamp = val;
		}

		@Override
		public void setOverridden(boolean val) {
			this.isAlarm = val;
		}

		@Override
		public void setOnline(boolean val) {
			this.isFault = val;
		}

		@Override
		public void setMacAddress(String message) {
			this.message = message;
		}

		@Override
		public void setPemStatus(Short val) {
			this.startValue = val;
		}

		@Override
		public void setDrEventActive(boolean val) {
			this.isEnabled = val;
		}

		static final Parcelable.Creator<DcLogEntityWrapper> CREATOR = new Parcelable.Creator<DcLogEntityWrapper>() {
			public DcLogEntityWrapper createFromParcel(Parcel in) {
				// The wrapper is created empty and then filled by the inherited readFromParcel.
				DcLogEntityWrapper entity = new DcLogEntityWrapper();
				entity.readFromParcel(in);
				return entity;
			}

			public DcLogEntityWrapper[] newArray(int size) {
				return new DcLogEntityWrapper[size];
			}
		};
	}
}
