/*
 * Stores advanced HVAC schedule results in local provider tables once a request succeeds. While a
 * response is read, entity classes whose setters write database column names into their
 * ContentValues take in the parsed data. processResponse then branches on the request method. For
 * Retrieve, it takes the first item and writes its advanced row and its per-day schedule rows. For
 * Update, it builds one advanced row from the request's own values. Each write goes through
 * TableQuery.bulkInsertWithCleanUp with a CleanUp selection keyed on the device MAC address taken
 * from the request path.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iAdvancedHvacSchedule;
import com.solvolor.library.common.Restful.Request.AdvancedHvacScheduleRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import model.Occupancy;
import model.TemperatureUnit;

public class AdvancedHvacScheduleResponse extends com.solvolor.library.common.Restful.Response.AdvancedHvacScheduleResponse {

    /**
     * Unparceling goes through the protected Parcel constructor, which passes the parcel to the
     * superclass.
     */
    public static final Parcelable.Creator<AdvancedHvacScheduleResponse> CREATOR = new Parcelable.Creator<AdvancedHvacScheduleResponse>() {
        @Override
        public AdvancedHvacScheduleResponse createFromParcel(Parcel in) {
            return new AdvancedHvacScheduleResponse(in);
        }

        @Override
        public AdvancedHvacScheduleResponse[] newArray(int size) {
            return new AdvancedHvacScheduleResponse[size];
        }
    };

    /**
     * Its values become one AdvancedHvacScheduleTable row, which processResponse inserts after
     * adding MiWiMacAddress.
     */
    static class HvacAdvancedEntity extends EntityBase implements iAdvancedHvacSchedule.iAdvancedSchedule {
        @Override
        public void setOpenOffset(Short offset) {
            // Setting the daily offset nulls all seven per-day columns, so a row holds only one
            // form. For example, setOpenOffset(30) stores OpenOffsetDaily=30 and OpenOffset1
            // through OpenOffset7 as NULL.
            values.put("OpenOffsetDaily", offset);
            values.putNull("OpenOffset1");
            values.putNull("OpenOffset2");
            values.putNull("OpenOffset3");
            values.putNull("OpenOffset4");
            values.putNull("OpenOffset5");
            values.putNull("OpenOffset6");
            values.putNull("OpenOffset7");
        }

        @Override
        public void setOpenOffsets(Short[] offsets) {
            // The array needs at least seven elements: index 0 goes to OpenOffset1 and index 6
            // goes to OpenOffset7. A shorter array throws ArrayIndexOutOfBoundsException after
            // OpenOffsetDaily has already been nulled.
            values.putNull("OpenOffsetDaily");
            values.put("OpenOffset1", offsets[0]);
            values.put("OpenOffset2", offsets[1]);
            values.put("OpenOffset3", offsets[2]);
            values.put("OpenOffset4", offsets[3]);
            values.put("OpenOffset5", offsets[4]);
            values.put("OpenOffset6", offsets[5]);
            values.put("OpenOffset7", offsets[6]);
        }

        @Override
        public void setVacCool(Byte coolSet) {
            values.put("VacantCoolSet", coolSet);
        }

        @Override
        public void setCloseOffsets(Short[] offsets) {
            // This follows the same rule as setOpenOffsets. OpenOffsetDaily is nulled and
            // offsets[0] through offsets[6] fill CloseOffset1 through CloseOffset7.
            values.putNull("CloseOffsetDaily");
            values.put("CloseOffset1", offsets[0]);
            values.put("CloseOffset2", offsets[1]);
            values.put("CloseOffset3", offsets[2]);
            values.put("CloseOffset4", offsets[3]);
            values.put("CloseOffset5", offsets[4]);
            values.put("CloseOffset6", offsets[5]);
            values.put("CloseOffset7", offsets[6]);
        }

        @Override
        public void setCloseOffset(Short offset) {
            values.put("CloseOffsetDaily", offset);
            values.putNull("CloseOffset1");
            values.putNull("CloseOffset2");
            values.putNull("CloseOffset3");
            values.putNull("CloseOffset4");
            values.putNull("CloseOffset5");
            values.putNull("CloseOffset6");
            values.putNull("CloseOffset7");
        }

        @Override
        public void setVacHeat(Byte heatSet) {
            values.put("VacantHeatSet", heatSet);
        }

        @Override
        public void setOccHeat(Byte heatSet) {
            values.put("OccupiedHeatSet", heatSet);
        }

        @Override
        public void setOccCool(Byte coolSet) {
            values.put("OccupiedCoolSet", coolSet);
        }
    }

    /**
     * Each instance becomes one HvacScheduleTable row, which processResponse marks with IsAdvanced
     * and MiWiMacAddress before the bulk insert.
     */
    static class HvacScheduleEntityWithOffset extends EntityBase implements iAdvancedHvacSchedule.iHvacScheduleWithOffset {
        @Override
        public void setSkipped(boolean skipped) {
            values.put("IsSkipped", skipped);
        }

        @Override
        public void setOffset(Integer offset) {
            values.put("Offset", offset);
        }

        @Override
        public void setDayOfWeek(byte dayOfTheWeek) {
            values.put("DayOfTheWeek", dayOfTheWeek);
        }

        @Override
        public void setStartHour(byte hour) {
            values.put("StartHour", hour);
        }

        @Override
        public void setStartMinute(byte minute) {
            values.put("StartMinute", minute);
        }

        @Override
        public void setPeriod(byte period) {
            values.put("Period", period);
        }

        @Override
        public void setHeatSetPoint(byte heatSetPoint) {
            values.put("HeatSetPoint", heatSetPoint);
        }

        @Override
        public void setCoolSetPoint(byte coolSetPoint) {
            values.put("CoolSetPoint", coolSetPoint);
        }

        @Override
        public void setOccupancyStatus(Occupancy occupancy) {
            // Null still writes the key, as an explicit NULL, so OccupancyStatus is always present
            // in the row. Otherwise the enum's code is stored.
            if (occupancy != null)
                values.put("OccupancyStatus", occupancy.code);
            else
                values.putNull("OccupancyStatus");
        }

        @Override
        public void setTempScale(TemperatureUnit temperatureUnit) {
            if (temperatureUnit != null)
                values.put("TempScale", temperatureUnit.code);
            else
                values.putNull("TempScale");
        }

        @Override
        public void setMacAddress(String macAddress) {
            values.put("MiWiMacAddress", macAddress);
        }
    }

    /**
     * This is a container rather than a row. processResponse reads advanced and offsets only from
     * the first retrieved item.
     */
    static class HvacScheduleEntity extends EntityBase implements iAdvancedHvacSchedule {

        public HvacAdvancedEntity advanced;
        public HvacScheduleEntityWithOffset[] offsets;

        @Override
        public void setAdvanced(iAdvancedHvacSchedule.iAdvancedSchedule iAdvancedSchedule) {
            // Only HvacAdvancedEntity is accepted. Any other implementation throws
            // ClassCastException here.
            advanced = (HvacAdvancedEntity) iAdvancedSchedule;
        }

        @Override
        public void setSchedules(iAdvancedHvacSchedule.iHvacScheduleWithOffset[] offsets) {
            // A null array leaves the current offsets field unchanged. Otherwise each element is
            // cast into a new array of the same length.
            if (offsets != null) {
                this.offsets = new HvacScheduleEntityWithOffset[offsets.length];
                for (int i = 0; i < offsets.length; ++i)
                    this.offsets[i] = (HvacScheduleEntityWithOffset) offsets[i];
            }
        }
    }

    AdvancedHvacScheduleResponse() {
    }

    protected AdvancedHvacScheduleResponse(Parcel in) {
        super(in);
    }

    @Override
    public void processResponse(iRequest request, Context context) {
        super.processResponse(request, context);
        if (!isSuccessful())
            return;
        switch (request.getMethod()) {
            case Retrieve:
                List<iAdvancedHvacSchedule> retrievedItems = getItems();
                // Only the first retrieved item is stored, and an empty or null list writes
                // nothing.
                if (retrievedItems != null && retrievedItems.size() > 0) {
                    AdvancedHvacScheduleRequest.Retrieve r = (AdvancedHvacScheduleRequest.Retrieve) request;

                    HvacScheduleEntity mainItem = (HvacScheduleEntity) retrievedItems.get(0);
                    if (mainItem.advanced != null) {
                        // The request path is stored as the MAC address so that the row matches
                        // the CleanUp selection sent with it.
                        mainItem.advanced.values.put("MiWiMacAddress", r.getPath());
                        // sqlEscapeString quotes the value. For a path of 00:11, the selection
                        // becomes MiWiMacAddress = '00:11'. String.valueOf turns a null path into
                        // the text null before quoting.
                        TableQuery.forTable(EntouchContract.AdvancedHvacScheduleTable.class).bulkInsertWithCleanUp(context, Arrays.asList(mainItem.advanced.values), "MiWiMacAddress = " + DatabaseUtils.sqlEscapeString(String.valueOf(r.getPath())));
                    }

                    List<ContentValues> offsets = new LinkedList<>();
                    // A null offsets array leaves the list empty, so the cleanup still runs.
                    if (mainItem.offsets != null) {
                        for (HvacScheduleEntityWithOffset hvacScheduleEntity : mainItem.offsets) {
                            // IsAdvanced=1 marks these rows. The cleanup selection below adds "AND
                            // IsAdvanced = 1", so it matches only rows flagged this way for that
                            // MAC.
                            hvacScheduleEntity.values.put("IsAdvanced", 1);
                            hvacScheduleEntity.values.put("MiWiMacAddress", r.getPath());
                            offsets.add(hvacScheduleEntity.values);
                        }
                    }
                    TableQuery.forTable(EntouchContract.HvacScheduleTable.class).bulkInsertWithCleanUp(context, offsets, "MiWiMacAddress = " + DatabaseUtils.sqlEscapeString(String.valueOf(r.getPath())) + " AND IsAdvanced = 1");
                }
                break;
            case Update:
                AdvancedHvacScheduleRequest.Update u = (AdvancedHvacScheduleRequest.Update) request;
                // Without a unit in the request, TemperatureUnit.F is used. Each set point is
                // passed through temperatureUnit.convert with F as its first argument.
                TemperatureUnit temperatureUnit = u.getTemperature() != null ? u.getTemperature() : TemperatureUnit.F;
                ContentValues values = new ContentValues();
                values.put("MiWiMacAddress", u.getPath());
                // When the facility occupancy set point flag is true, both occupied columns are
                // written as NULL instead of a converted value. The vacant pair follows the same
                // rule using its own flag.
                values.put("OccupiedCoolSet", u.getFacilityOccupancySetPoint() ? null : temperatureUnit.convert(TemperatureUnit.F, u.getOccupiedCoolSetPoint()));
                values.put("OccupiedHeatSet", u.getFacilityOccupancySetPoint() ? null : temperatureUnit.convert(TemperatureUnit.F, u.getOccupiedHeatSetPoint()));
                values.put("VacantCoolSet", u.getFacilityVacantSetPoint() ? null : temperatureUnit.convert(TemperatureUnit.F, u.getVacantCoolSetPoint()));
                values.put("VacantHeatSet", u.getFacilityVacantSetPoint() ? null : temperatureUnit.convert(TemperatureUnit.F, u.getVacantHeatSetPoint()));

                // Offsets are either one daily Short or a short[] with one value per day.
                Object openOffsets = u.getOpenOffsets();
                // A null offset writes no open offset keys at all, so these columns are absent
                // from the row passed to the insert.
                if (openOffsets != null) {
                    // This is true when the object is a boxed Short. Anything else is cast to
                    // short[], which throws ClassCastException for other types and
                    // ArrayIndexOutOfBoundsException for arrays shorter than seven.
                    if (openOffsets.getClass().isAssignableFrom(Short.class)) {
                        values.put("OpenOffsetDaily", (Short) openOffsets);
                        values.putNull("OpenOffset1");
                        values.putNull("OpenOffset2");
                        values.putNull("OpenOffset3");
                        values.putNull("OpenOffset4");
                        values.putNull("OpenOffset5");
                        values.putNull("OpenOffset6");
                        values.putNull("OpenOffset7");
                    }
                    else {
                        values.putNull("OpenOffsetDaily");
                        short[] openOffsetArr = (short[]) openOffsets;
                        values.put("OpenOffset1", openOffsetArr[0]);
                        values.put("OpenOffset2", openOffsetArr[1]);
                        values.put("OpenOffset3", openOffsetArr[2]);
                        values.put("OpenOffset4", openOffsetArr[3]);
                        values.put("OpenOffset5", openOffsetArr[4]);
                        values.put("OpenOffset6", openOffsetArr[5]);
                        values.put("OpenOffset7", openOffsetArr[6]);
                    }
                }

                // This follows the same rules as the open offsets: a null value leaves the close
                // offset columns out, a Short fills the daily column, and a short[] fills the
                // seven per-day columns.
                Object closeOffsets = u.getCloseOffsets();
                if (closeOffsets != null) {
                    if (closeOffsets.getClass().isAssignableFrom(Short.class)) {
                        values.put("CloseOffsetDaily", (Short) closeOffsets);
                        values.putNull("CloseOffset1");
                        values.putNull("CloseOffset2");
                        values.putNull("CloseOffset3");
                        values.putNull("CloseOffset4");
                        values.putNull("CloseOffset5");
                        values.putNull("CloseOffset6");
                        values.putNull("CloseOffset7");
                    }
                    else {
                        values.putNull("CloseOffsetDaily");
                        short[] closeOffsetArr = (short[]) closeOffsets;
                        values.put("CloseOffset1", closeOffsetArr[0]);
                        values.put("CloseOffset2", closeOffsetArr[1]);
                        values.put("CloseOffset3", closeOffsetArr[2]);
                        values.put("CloseOffset4", closeOffsetArr[3]);
                        values.put("CloseOffset5", closeOffsetArr[4]);
                        values.put("CloseOffset6", closeOffsetArr[5]);
                        values.put("CloseOffset7", closeOffsetArr[6]);
                    }
                }

                // A single-row batch is written, with a CleanUp selection keyed only on the quoted
                // MAC address.
                TableQuery.forTable(EntouchContract.AdvancedHvacScheduleTable.class).bulkInsertWithCleanUp(context, Arrays.asList(values), "MiWiMacAddress = " + DatabaseUtils.sqlEscapeString(String.valueOf(u.getPath())));
                break;
            // Any other request method leaves the local tables untouched.
            default:
                break;
        }
    }

}
