/*
 * Mirrors the result of each dimmer event request in the local event table. After a successful
 * base response, each request method is handled differently. Search bulk inserts the returned
 * events with a clean-up scope limited to one device address. Update patches one row using the
 * fields set on the request, Delete removes one row by id, and Create inserts the first returned
 * event. DimmerEventEntity collects server fields through iDimmerEvent setters into its inherited
 * values map, which processResponse reads directly.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDimmerEvent;
import com.solvolor.library.common.Restful.Request.DimmerEventRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.provider.EntouchContract.DcEventTable;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DimmerEventResponse extends com.solvolor.library.common.Restful.Response.DimmerEventResponse {

	public static class DimmerEventEntity extends EntityBase implements iDimmerEvent {

		@Override
		public void setStartDateTime(Date startDateTime) {
			// Dates are stored as epoch milliseconds from getTime, and a null date is stored as a
			// null entry.
			Long date = startDateTime != null ? startDateTime.getTime() : null;
			values.put("StartDateTime", date);
		}

		@Override
		public void setZoneMacAddress(String zoneMacAddress) {
			values.put("ZoneMacAddress", zoneMacAddress);
		}

		@Override
		public void setEndDateTime(Date endDateTime) {
			Long date = endDateTime != null ? endDateTime.getTime() : null;
			values.put("EndDateTime", date);
		}

		@Override
		public void setLightLevel(Integer lightLevel) {
			values.put("LightLevel", lightLevel);
		}

		@Override
		public void setEventPeriod(Byte period) {
			values.put("Period", period);
		}

		@Override
		public void setMacAddress(String deviceAddress) {
			// The device MAC lands in DeviceAddress, the column that the Search clean-up scope
			// tests.
			values.put("DeviceAddress", deviceAddress);
		}

		@Override
		public void setId(Long id) {
			values.put("_id", id);
		}

		public DimmerEventEntity() { }

		private DimmerEventEntity(Parcel in) {
            super(in);
		}

		public static final Parcelable.Creator<DimmerEventEntity> CREATOR = new Parcelable.Creator<DimmerEventEntity>() {
			public DimmerEventEntity createFromParcel(Parcel in) {
				return new DimmerEventEntity(in);
			}

            public DimmerEventEntity[] newArray(int size) {
				return new DimmerEventEntity[size];
			}
		};
	}

	public DimmerEventResponse() { }

	private DimmerEventResponse(Parcel in) {
        super(in);
	}

	public static final Parcelable.Creator<DimmerEventResponse> CREATOR = new Parcelable.Creator<DimmerEventResponse>() {
		public DimmerEventResponse createFromParcel(Parcel in) {
			return new DimmerEventResponse(in);
		}

		public DimmerEventResponse[] newArray(int size) {
			return new DimmerEventResponse[size];
		}
	};

	@Override
	public void processResponse(iRequest request, Context context) {
		super.processResponse(request, context);

		if (!isSuccessful())
			return;

		if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Search) {
            List<? extends iDimmerEvent> items = this.getItems();
            List<ContentValues> itemEntities = new LinkedList<ContentValues>();
            // Each entity's values map is added to the list as it stands, with no per-item
            // stamping as in the alert search.
            for (iDimmerEvent item : items) {
				DimmerEventEntity entity = (DimmerEventEntity) item;
                itemEntities.add(entity.values);
            }

			DimmerEventRequest.Search req = (DimmerEventRequest.Search) request;
			// String.valueOf turns a null MAC into the text null. sqlEscapeString then quotes the
			// result and doubles any embedded quotes, so ab'c gives DeviceAddress = 'ab''c'.
			TableQuery.forTable(DcEventTable.class).bulkInsertWithCleanUp(context, itemEntities, "DeviceAddress = " + DatabaseUtils.sqlEscapeString(String.valueOf(req.getMac())));
        } else if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update) {
            DimmerEventRequest.Update req = (DimmerEventRequest.Update) request;
            ContentValues values = new ContentValues();

            Date startDateTime = req.getStartDateTime();
            Date endDateTime = req.getEndDateTime();
            // Despite its name, this value is the request's light level, and it is stored in
            // LightLevel.
            Byte period = req.getLightLevel();

            // Only fields that are set on the request are written, so the columns for null fields
            // are left out of this update.
            if (startDateTime != null)
                values.put("StartDateTime", startDateTime.getTime());
            if (endDateTime != null)
                values.put("EndDateTime", endDateTime.getTime());
            if (period != null)
                values.put("LightLevel", period);

            // The id is bound through the ? placeholder rather than joined into the clause text.
            TableQuery.forTable(DcEventTable.class).where("_id = ?", req.getId()).update(context, values);
        } else if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Delete) {
            DimmerEventRequest.Delete req = (DimmerEventRequest.Delete) request;
			TableQuery.forTable(DcEventTable.class).where("_id = ?", req.getId()).delete(context);
        } else if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create) {
            DimmerEventRequest.Create req = (DimmerEventRequest.Create) request;
			// Expects the response to hold at least one item. get(0) throws on an empty list, and
			// any items after the first are not inserted.
			TableQuery.forTable(DcEventTable.class).insert(context, ((DimmerEventEntity) this.getItems().get(0)).values);
        }
	}
}
