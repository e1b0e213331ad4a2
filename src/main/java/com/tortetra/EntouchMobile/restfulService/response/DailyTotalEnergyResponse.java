/*
 * Turns daily energy totals into rows of the local daily energy table. processResponse casts each
 * returned item to DailyTotalEntity and asks it for its rows. Each entity yields one row per usage
 * slot that was set, and every row repeats the facility, date and energy cost while filling one
 * rate and usage column pair. Rows from all items are gathered into one list and bulk inserted in
 * a single call. UsageEntity holds the per-category figures and parcels its nullable doubles using
 * a marker value.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDailyTotalEnergy;
import com.solvolor.library.common.Model.Entity.iEntity;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.DailyTotalResponse;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.provider.EntouchContract.DailyEnergyTable;

import java.util.LinkedList;
import java.util.List;

public class DailyTotalEnergyResponse extends DailyTotalResponse {

	/**
	 * Gathers the day's scalar fields and up to seven usage objects through the iDailyTotalEnergy
	 * setters, then flattens them into rows in toContentValues.
	 */
	static class DailyTotalEntity implements iDailyTotalEnergy, iEntity {

		Long date;
		Float energyCost;
		/**
		 * This is a primitive, so a facility that was never set is written as 0.
		 */
		long facilityId;
		/**
		 * Slots 0..6 are occupied, vacant and cat1..cat5. Slot 7 is never set, because setCombinedTotalUsage
		 * does nothing, so it stays null and is skipped.
		 */
		iUsage[] usages = new iUsage[8];

		@Override
		public void setOccupiedTotalUsage(iUsage occupied) {
			this.usages[0] = occupied;
		}

		@Override
		public void setVacantTotalUsage(iUsage vacant) {
			this.usages[1] = vacant;
		}

		@Override
		public void setCategory1Usage(iUsage cat1) {
			this.usages[2] = cat1;
		}

		@Override
		public void setCategory2Usage(iUsage cat2) {
			this.usages[3] = cat2;
		}

		@Override
		public void setCategory3Usage(iUsage cat3) {
			this.usages[4] = cat3;
		}

		@Override
		public void setCategory4Usage(iUsage cat4) {
			this.usages[5] = cat4;
		}

		@Override
		public void setCategory5Usage(iUsage cat5) {
			this.usages[6] = cat5;
		}

		@Override
		public void setCombinedTotalUsage(iUsage weather) {

		}

		@Override
		public void setEnergyCost(Float energyCost) {
			this.energyCost = energyCost;
		}

		@Override
		public void setTimestamp(Long date) {
			this.date = date;
		}

		@Override
		public void setFacilityId(long facilityId) {
			this.facilityId = facilityId;
		}

		public DailyTotalEntity() { }

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) { }

		/**
		 * Both column arrays are indexed by slot, so their order must match the slots the setters
		 * above use. For an entity with only the occupied and cat2 usages set, the loop skips the
		 * null slots and yields two rows. One row has Occupied_Rate and Occupied_Usage, the other
		 * has Cat2_Rate and Cat2_Usage, and both also carry FacilityId, Date and EnergyCost.
		 */
		public List<ContentValues> toContentValues() {
            String[] rateColumns = new String[] {
                "Occupied_Rate",
                "Vacant_Rate",
                "Cat1_Rate",
                "Cat2_Rate",
                "Cat3_Rate",
                "Cat4_Rate",
                "Cat5_Rate",
            };

            String[] usageColumns = new String[] {
                "Occupied_Usage",
                "Vacant_Usage",
                "Cat1_Usage",
                "Cat2_Usage",
                "Cat3_Usage",
                "Cat4_Usage",
                "Cat5_Usage",
            };

			List<ContentValues> list = new LinkedList<ContentValues>();

			for(int i = 0; i < usages.length; ++i) {
				// The cast expects every usage to be a UsageEntity. Only its rate and usage reach
				// the row; its name and cost are not stored.
				UsageEntity usage = (UsageEntity)usages[i];

				if (usage == null)
					continue;

                ContentValues values = new ContentValues();
                values.put("FacilityId", facilityId);
                values.put("Date", date);
                values.put("EnergyCost", energyCost);
                values.put(rateColumns[i], usage.rate);
                values.put(usageColumns[i], usage.usage);
                list.add(values);
			}

			return list;
		}

		static final Parcelable.Creator<DailyTotalEntity> CREATOR = new Parcelable.Creator<DailyTotalEntity>() {
			public DailyTotalEntity createFromParcel(Parcel in) {
				return new DailyTotalEntity(in);
			}

			public DailyTotalEntity[] newArray(int size) {
				return new DailyTotalEntity[size];
			}
		};

		private DailyTotalEntity(Parcel in) { }
	}

	/**
	 * Holds the per-category figures (label, usage, rate and cost), each of which may be null.
	 */
	static class UsageEntity implements iDailyTotalEnergy.iUsage, iEntity {

		static final Parcelable.Creator<UsageEntity> CREATOR = new Parcelable.Creator<UsageEntity>() {
			public UsageEntity createFromParcel(Parcel in) {
				return new UsageEntity(in);
			}

			public UsageEntity[] newArray(int size) {
				return new UsageEntity[size];
			}
		};

		String name;
		Double usage;
		Double rate;
		Double cost;

		@Override
		public void setUsage(Double usage) {
			this.usage = usage;
		}

		@Override
		public void setLabel(String name) {
			this.name = name;
		}

		@Override
		public void setRate(Double rate) {
			this.rate = rate;
		}

		@Override
		public void setCost(Double cost) {
			this.cost = cost;
		}

		public UsageEntity() { }

		@Override
		public int describeContents() {
			return 0;
		}

		// Double.MIN_VALUE marks a null value in the parcel
		@Override
		public void writeToParcel(Parcel out, int flags) {
            // Fields are written in the order name, usage, rate, cost, and the Parcel constructor
            // must read them back in that same order.
            out.writeString(name);
            out.writeDouble(usage != null ? usage : Double.MIN_VALUE);
            out.writeDouble(rate != null ? rate : Double.MIN_VALUE);
            out.writeDouble(cost != null ? cost : Double.MIN_VALUE);
		}

		/**
		 * A real value equal to Double.MIN_VALUE cannot be told apart from the marker, so it is
		 * read back as null.
		 */
		private UsageEntity(Parcel in) {
            name = in.readString();

            double value = in.readDouble();
            if (value == Double.MIN_VALUE)
                usage = null;
            else
                usage = value;

            value = in.readDouble();
            if (value == Double.MIN_VALUE)
                rate = null;
            else
                rate = value;

            value = in.readDouble();
            if (value == Double.MIN_VALUE)
                cost = null;
            else
                cost = value;
		}
	}

	DailyTotalEnergyResponse() { }

	protected DailyTotalEnergyResponse(Parcel in) {
        super(in);
	}

	@Override
	public void processResponse(iRequest request, Context context) {
		super.processResponse(request, context);

		if (!isSuccessful())
			return;

		List<? extends iDailyTotalEnergy> items = this.getItems();

		List<ContentValues> list = new LinkedList<ContentValues>();
		// Each entity contributes between zero and seven rows. An empty result passes an empty
		// list to bulkInsert.
		for(iDailyTotalEnergy item : items) {
			DailyTotalEntity entity = (DailyTotalEntity)item;
			list.addAll(entity.toContentValues());
		}

		// Every successful response is inserted, whatever the request method, without a clean-up
		// scope.
		TableQuery.forTable(DailyEnergyTable.class).bulkInsert(context, list);
	}

	public static final Parcelable.Creator<DailyTotalEnergyResponse> CREATOR = new Parcelable.Creator<DailyTotalEnergyResponse>() {
		public DailyTotalEnergyResponse createFromParcel(Parcel in) {
			return new DailyTotalEnergyResponse(in);
		}

		public DailyTotalEnergyResponse[] newArray(int size) {
			return new DailyTotalEnergyResponse[size];
		}
	};
}
