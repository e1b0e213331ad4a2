/*
 * Persists alert search results into the local alert table. processResponse lets the base response
 * run first, then, only for a successful Search, stamps every returned AlertEntity with the
 * request's account and record ids, picks one scope column from the request and hands the rows
 * plus that scope to bulkInsertWithCleanUp. AlertEntity receives parsed fields through iAlert
 * setters and writes each into its inherited values map under a table column name, and those maps
 * are what get converted into rows.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.solvolor.library.common.Model.Entity.iAlert;
import com.solvolor.library.common.Restful.Request.AlertRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.provider.EntouchContract.AlertTable;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.List;

public class AlertResponse extends com.solvolor.library.common.Restful.Response.AlertResponse {

	AlertResponse() { }

	protected AlertResponse(Parcel in) {
        super(in);
	}

	@Override
	public void processResponse(iRequest request, Context context) {
		super.processResponse(request, context);

		// A failed response changes nothing locally, and request methods other than Search also
		// leave the table untouched.
		if (!isSuccessful())
			return;

		if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Search) {
            AlertRequest.Search searchRequest = (AlertRequest.Search) request;

			List<iAlert> iItems = this.getItems();
			// Writes the request's account id into UserId and its record id into _CurrentUserId on
			// every row, the same columns that the account and record branches of the scope below
			// test.
			for (iAlert iItem : iItems) {
                AlertEntity item = (AlertEntity) iItem;
                item.setAccountId(searchRequest.getAccountId());
				item.setCurrentUserId(searchRequest.getRecordId());
			}

			// Scope of the stored alerts that get replaced by this result
			String whereClause;
			// The first non-null id wins, in the order account, facility, zone, record. With
			// accountId 5 and facilityId 9 the clause is UserId = 5 and the facility is ignored.
			// When all four are null, the clause 1=1 matches every stored alert.
			if (searchRequest.getAccountId() != null) {
				whereClause = "UserId = " + searchRequest.getAccountId();
			} else if (searchRequest.getFacilityId() != null) {
				whereClause = "FacilityId = " + searchRequest.getFacilityId();
			} else if (searchRequest.getZoneId() != null) {
				whereClause = "ZoneId = " + searchRequest.getZoneId();
			} else if (searchRequest.getRecordId() != null) {
				whereClause = "_CurrentUserId = " + searchRequest.getRecordId();
			} else {
				whereClause = "1=1";
			}

			// The stamping loop runs before this conversion, so the ids it wrote are part of the
			// rows passed here.
			TableQuery.forTable(AlertTable.class).bulkInsertWithCleanUp(context, EntityBase.toContentValuesList(iItems), whereClause);
		}
	}

	/**
	 * Rebuilds a response from a parcel through the protected Parcel constructor, which defers
	 * entirely to the base class.
	 */
	public static final Parcelable.Creator<AlertResponse> CREATOR = new Parcelable.Creator<AlertResponse>() {
		public AlertResponse createFromParcel(Parcel in) {
			return new AlertResponse(in);
		}

		public AlertResponse[] newArray(int size) {
			return new AlertResponse[size];
		}
	};

    /**
     * Each setter stores its argument in the inherited values map under a table column, and a null
     * argument becomes a null entry. Some column names differ from the setter names: setAccountId
     * writes UserId and setRcLightingId writes RcId.
     */
    public static class AlertEntity extends EntityBase implements iAlert {

		@Override
		public void setId(Long id) {
            values.put(BaseColumns._ID, id);
        }

		@Override
        public void setFacilityId(Long facilityId) {
            values.put("FacilityId", facilityId);
        }

		@Override
        public void setDefinitionDescription(String definitionDescription) { }

		@Override
		public void setZoneId(Long zoneId) {
            values.put("ZoneId", zoneId);
        }

		@Override
		public void setIsAcknowledged(Boolean acknowledged) {
            values.put("isAcknowledged", acknowledged);
        }

		@Override
		public void setDescription(String description) {
            values.put("Description", description);
		}

		@Override
        public void setFacilityName(String name) {
            values.put("FacilityName", name);
		}

		@Override
        public void setUnitName(String name) {
            values.put("UnitName", name);
		}

		@Override
		public void setRcLightingId(Long recordId) {
            values.put("RcId", recordId);
		}

		@Override
        public void setEventDateTime(Long date) {
            values.put("EventDate", date);
		}

		@Override
		public void setEventClearedDateTime(Long date) {
            values.put("EventClearedDate", date);
		}

		@Override
		public void setIsActive(Boolean active) {
            values.put("isActive", active);
		}

		@Override
		public void setEventAssertedDateTime(Long date) {
            values.put("EventAssertedDate", date);
		}

		@Override
		public void setAlertPriority(String priority) {
            values.put("AlertPriority", priority);
		}

		@Override
		public void setAlertCode(String code) {
            values.put("AlertCode", code);
		}

		@Override
		public void setAccountId(Long accountId) {
            values.put("UserId", accountId);
		}

		/**
		 * Not part of iAlert. processResponse calls it to record the search request's record id.
		 */
		public void setCurrentUserId(Long currentUserId) {
            values.put("_CurrentUserId", currentUserId);
		}

		@Override
		public void setAlertStatus(Integer status) {
            values.put("AlertStatus", status);
		}

		@Override
		public void setRsmId(Long recordId) {
            values.put("RsmId", recordId);
		}

		@Override
		public void setDcId(Long recordId) {
            values.put("DcId", recordId);
		}

        protected AlertEntity() { }

        protected AlertEntity(Parcel in) {
            super(in);
        }

        public static final Parcelable.Creator<AlertEntity> CREATOR = new Parcelable.Creator<AlertEntity>() {
            public AlertEntity createFromParcel(Parcel in) {
                return new AlertEntity(in);
            }

            public AlertEntity[] newArray(int size) {
                return new AlertEntity[size];
            }
        };
    }
}
