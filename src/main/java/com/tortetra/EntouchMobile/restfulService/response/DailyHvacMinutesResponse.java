/*
 * Saves daily HVAC minute totals into the local table. On any successful response, whatever the
 * request method, processResponse converts all returned entities and bulk inserts them without a
 * clean-up scope. Each entity setter puts its value into the inherited values map under a column
 * name.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDailyHvacMinutes;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.provider.EntouchContract.DailyHvacMinutesTable;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.List;

public class DailyHvacMinutesResponse extends com.solvolor.library.common.Restful.Response.DailyHvacMinutesResponse {

	/**
	 * Minute counts are kept as boxed Shorts, and a null setter argument is stored as a null
	 * entry.
	 */
	static class DailyHvacMinutesEntity extends EntityBase implements iDailyHvacMinutes {

		@Override
		public void setMinutesFanVacant(Short fanVacant) {
            values.put("MinutesFanVacant", fanVacant);
		}

		@Override
		public void setMinutesHeatVacant(Short heatVacant) {
            values.put("MinutesHeatVacant", heatVacant);
		}

		@Override
		public void setMinutesCoolVacant(Short coolVacant) {
            values.put("MinutesCoolVacant", coolVacant);
		}

		@Override
		public void setMinutesFanOccupied(Short fanOccupied) {
            values.put("MinutesFanOccupied", fanOccupied);
		}

		@Override
		public void setMinutesHeatOccupied(Short heatOccupied) {
            values.put("MinutesHeatOccupied", heatOccupied);
		}

		@Override
		public void setFacilityId(Long facilityId) {
            values.put("FacilityId", facilityId);
		}

		@Override
		public void setMinutesCoolOccupied(Short coolOccupied) {
            values.put("MinutesCoolOccupied", coolOccupied);
		}

		@Override
		public void setZoneName(String zoneName) {
            values.put("ZoneName", zoneName);
		}

		@Override
		public void setReportDate(Long reportDate) {
            values.put("ReportDate", reportDate);
		}

		@Override
		public void setZoneMacAddress(String element) {
            // The zone MAC address is stored in the MiWiMacAddress column.
            values.put("MiWiMacAddress", element);
		}

		@Override
		public void setZoneId(Long dcId) { }
	}

	DailyHvacMinutesResponse() { }

	protected DailyHvacMinutesResponse(Parcel in) {
        super(in);
	}

	@Override
	public void processResponse(iRequest request, Context context) {
		super.processResponse(request, context);

		if (!isSuccessful())
			return;

		List<? extends iDailyHvacMinutes> items = this.getItems();
		// This calls plain bulkInsert with no where clause, unlike the alert and dimmer searches,
		// which pass a clean-up scope.
		TableQuery.forTable(DailyHvacMinutesTable.class).bulkInsert(context, EntityBase.toContentValuesList(items));
	}

	public static final Parcelable.Creator<DailyHvacMinutesResponse> CREATOR = new Parcelable.Creator<DailyHvacMinutesResponse>() {
		public DailyHvacMinutesResponse createFromParcel(Parcel in) {
			return new DailyHvacMinutesResponse(in);
		}

		public DailyHvacMinutesResponse[] newArray(int size) {
			return new DailyHvacMinutesResponse[size];
		}
	};
}
