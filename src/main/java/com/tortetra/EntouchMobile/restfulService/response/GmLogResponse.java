/*
 * Stores GmLog records returned by the server in the local GmLogTable. The superclass's
 * processResponse runs first, then a success check gates the write, and every parsed item goes
 * into the table in one bulk insert through TableQuery. GmEntity builds one record: each iGmLog
 * setter puts one column into the values map it inherits from EntityBase, so a row holds only the
 * columns its setters wrote. CREATOR rebuilds a response from a Parcel through the Parcel
 * constructor.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iGmLog;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.Date;

public class GmLogResponse extends com.solvolor.library.common.Restful.Response.GmLogResponse {

    protected GmLogResponse(){}
    /**
     * Reading is left entirely to the superclass because this subclass adds no fields, so nothing
     * extra is read from the Parcel.
     */
    protected GmLogResponse(Parcel source) {
        super(source);
    }

    @Override
    public void processResponse(iRequest request, Context context) {
        // The superclass handling runs first, and success is checked only after it returns.
        super.processResponse(request, context);

        // On failure nothing is written, so the table keeps its current rows.
        if (!isSuccessful()) return;

        // All items go in one bulkInsert with no clean-up clause, unlike the bulkInsertWithCleanUp
        // calls used for schedules and light loads.
        TableQuery.forTable(EntouchContract.GmLogTable.class).bulkInsert(context, EntityBase.toContentValuesList(getItems()));
    }

    /**
     * Android finds a Parcelable's CREATOR field by that exact name. createFromParcel goes through
     * the Parcel constructor, and newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<GmLogResponse> CREATOR = new Parcelable.Creator<GmLogResponse>() {
        @Override
        public GmLogResponse createFromParcel(Parcel in) {
            return new GmLogResponse(in);
        }

        @Override
        public GmLogResponse[] newArray(int size) {
            return new GmLogResponse[size];
        }
    };

    /**
     * The column keys don't always follow the setter names. Zone ids go under zoneId1 to zoneId8
     * and zoneIdMain, and the main-branch name and power go under NameOfBranchMain and
     * NormalizedPowerBranchMain. Any change to these keys must match the GmLogTable column names.
     */
    static class GmEntity extends EntityBase implements iGmLog
    {
        @Override
        public void setZoneIdBranch4(Long zoneId) {
            values.put("zoneId4", zoneId);
        }

        @Override
        public void setNameOfBranch8(String nameOfBranch8) {
            values.put("NameOfBranch8", nameOfBranch8);
        }

        @Override
        public void setNameOfBranch2(String nameOfBranch2) {
            values.put("NameOfBranch2", nameOfBranch2);
        }

        @Override
        public void setNameOfBranch7(String nameOfBranch7) {
            values.put("NameOfBranch7", nameOfBranch7);
        }

        @Override
        public void setNameOfBranch1(String nameOfBranch1) {
            values.put("NameOfBranch1", nameOfBranch1);
        }

        @Override
        public void setZoneIdBranch7(Long zoneId7) {
            values.put("zoneId7", zoneId7);
        }

        @Override
        public void setNormalizedPowerBranch2(Float normalizedPowerBranch2) {
            values.put("NormalizedPowerBranch2", normalizedPowerBranch2);
        }

        @Override
        public void setZoneIdBranch1(Long zoneId1) {
            values.put("zoneId1", zoneId1);
        }

        @Override
        public void setNormalizedPowerBranch3(Float normalizedPowerBranch3) {
            values.put("NormalizedPowerBranch3", normalizedPowerBranch3);
        }

        @Override
        public void setNormalizedPowerBranch4(Float normalizedPowerBranch4) {
            values.put("NormalizedPowerBranch4", normalizedPowerBranch4);
        }

        @Override
        public void setNormalizedPowerBranch1(Float normalizedPowerBranch1) {
            values.put("NormalizedPowerBranch1", normalizedPowerBranch1);
        }

        @Override
        public void setZoneIdBranch2(Long zoneId2) {
            values.put("zoneId2", zoneId2);
        }

        @Override
        public void setZoneIdBranch8(Long zoneId8) {
            values.put("zoneId8", zoneId8);
        }

        @Override
        public void setFacilityId(Long facilityId) {
            values.put("facilityId", facilityId);
        }

        @Override
        public void setNameOfBranch4(String nameOfBranch4) {
            values.put("NameOfBranch4", nameOfBranch4);
        }

        @Override
        public void setZoneIdMain(Long zoneIdMain) {
            values.put("zoneIdMain", zoneIdMain);
        }

        @Override
        public void setNameOfBranch6(String nameOfBranch6) {
            values.put("NameOfBranch6", nameOfBranch6);
        }

        /**
         * The key here is NormalizedPowerBranchMain, not NormalizedPowerMain as the setter name
         * would suggest.
         */
        @Override
        public void setNormalizedPowerMain(Float normalizedPowerBranchMain) {
            values.put("NormalizedPowerBranchMain", normalizedPowerBranchMain);
        }

        /**
         * The key is NameOfBranchMain, the same naming pattern as the numbered NameOfBranchN keys.
         */
        @Override
        public void setNameOfMain(String nameOfBranchMain) {
            values.put("NameOfBranchMain", nameOfBranchMain);
        }

        @Override
        public void setNormalizedPowerBranch6(Float normalizedPowerBranch6) {
            values.put("NormalizedPowerBranch6", normalizedPowerBranch6);
        }

        @Override
        public void setNormalizedPowerBranch7(Float normalizedPowerBranch7) {
            values.put("NormalizedPowerBranch7", normalizedPowerBranch7);
        }

        @Override
        public void setNameOfBranch3(String nameOfBranch3) {
            values.put("NameOfBranch3", nameOfBranch3);
        }

        /**
         * A null date needs its own branch because getTime can't be called on null. putNull keeps
         * the DateTime key present with a null value. A non-null date is stored as its epoch
         * milliseconds.
         */
        @Override
        public void setDateTime(Date dateTime) {
            if (dateTime != null) {
                values.put("DateTime", dateTime.getTime());
            }
            else{
                values.putNull("DateTime");
            }
        }

        @Override
        public void setNormalizedPowerBranch8(Float normalizedPowerBranch8) {
            values.put("NormalizedPowerBranch8", normalizedPowerBranch8);
        }

        @Override
        public void setNormalizedPowerBranch5(Float normalizedPowerBranch5) {
            values.put("NormalizedPowerBranch5", normalizedPowerBranch5);
        }

        @Override
        public void setZoneIdBranch5(Long zoneId5) {
            values.put("zoneId5", zoneId5);
        }

        @Override
        public void setZoneIdBranch3(Long zoneId3) {
            values.put("zoneId3", zoneId3);
        }

        @Override
        public void setNameOfBranch5(String nameOfBranch5) {
            values.put("NameOfBranch5", nameOfBranch5);
        }

        @Override
        public void setZoneIdBranch6(Long zoneId6) {
            values.put("zoneId6", zoneId6);
        }

    }

}
