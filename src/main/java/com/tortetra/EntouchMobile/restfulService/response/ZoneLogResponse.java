/*
 * Stores a batch of zone log readings in the zone log table. The parser fills each ZoneLogEntity
 * through the iZoneLog setters. Most setters write one column of the entity's values row directly,
 * while seven boolean setters only OR a bit into statusFlags. After a successful reply,
 * processResponse writes each entity's collected bits as the statusFlag column and then
 * bulk-inserts all rows, so the flag has to be applied after every setter has run.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.Context;

import com.solvolor.library.common.Model.Entity.iZoneLog;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

@SuppressWarnings("unused")
public class ZoneLogResponse extends com.solvolor.library.common.Restful.Response.ZoneLogResponse {

    @Override
    public void processResponse(iRequest request, Context context) {

        super.processResponse(request, context);

        // On failure nothing is inserted.
        if (!isSuccessful())
            return;

        // Each item is cast to ZoneLogEntity, and another iZoneLog type throws here. This loop
        // comes before the conversion below so that the values already hold statusFlag when they
        // are turned into rows.
        for(iZoneLog iZoneLog : getItems())
            ((ZoneLogEntity)iZoneLog).applyStatusFlag();

        final TableQuery zoneLogTable = TableQuery.forTable(EntouchContract.ZoneLogTable.class);

        zoneLogTable.bulkInsert(context, EntityBase.toContentValuesList(getItems()));
    }

    /**
     * One instance is one row: column values go straight into the values row from EntityBase, and
     * status bits wait in statusFlags until applyStatusFlag runs.
     */
    static class ZoneLogEntity extends EntityBase implements iZoneLog {

        // Bit set collected from the boolean setters, stored as "statusFlag"
        byte statusFlags = 0;

        @Override
        public void setShowCoolSetPoint(Boolean value) {

            // A null value is stored as is, unlike the sensor enabled setters, which turn null
            // into false.
            values.put("showCoolSet", value);
        }

        @Override
        public void setMotionDetected(Boolean value) {

            // The bit setters treat a null value like false. A
            // false value leaves the bit unchanged.
            if (value != null && value)
                statusFlags |= 0x01;
        }

        @Override
        public void setSensor2Enabled(Boolean value) {

            // Null becomes false here, so this column is never null.
            values.put("sensor2Enabled", value != null && value);
        }

        @Override
        public void setOccupied(Boolean value) {

            if (value != null && value)
                statusFlags |= 0x02;
        }

        @Override
        public void setOverridden(Boolean value) {

            if (value != null && value)
                statusFlags |= 0x04;
        }

        @Override
        public void setDrRunning(Boolean value) {

            // Bits set here: motion 0x01, occupied 0x02, overridden 0x04, DR running 0x10, DR opt-out
            // 0x20, PEM active 0x40, PEM opt-out 0x80. For example, motion plus occupied gives 0x03.
            if (value != null && value)
                statusFlags |= 0x10;
        }

        @Override
        public void setDrOptOut(Boolean value) {

            if (value != null && value)
                statusFlags |= 0x20;
        }

        @Override
        public void setPemActive(Boolean value) {

            if (value != null && value)
                statusFlags |= 0x40;
        }

        /**
         * Writes the accumulated byte, and calling it again overwrites the column. Because
         * statusFlags is a signed byte, 0x80 alone is stored as -128 and all seven bits together
         * (0xF7) as -9.
         */
        public void applyStatusFlag() {

            values.put("statusFlag", statusFlags);
        }

        @Override
        public void setPemOptOut(Boolean value) {

            // The compound OR narrows the result back to byte, so setting this bit makes the
            // stored value negative.
            if (value != null && value)
                statusFlags |= 0x80;
        }

        @Override
        public void setCoolSetPoint(Integer value) {

            values.put("coolSetPoint", value);
        }

        @Override
        public void setInsideTemperature(Integer value) {

            values.put("insideTemp", value);
        }

        @Override
        public void setSensor2Name(String value) {

            values.put("sensor2Name", value);
        }

        @Override
        public void setHumidity(Integer value) {

            values.put("insideHumidity", value);
        }

        @Override
        public void setDehumidificationType(Short value) {

            values.put("DehumidificationType", value);
        }

        /**
         * Fan mode is not stored.
         */
        @Override
        public void setFanMode(Integer value) {
        }

        @Override
        public void setOutsideTemperature(Integer value) {

            values.put("outsideTemp", value);
        }

        @Override
        public void setPemStatus(Short value) {

            values.put("PemStatus", value);
        }

        @Override
        public void setOutsideHumidity(Integer value) {

            values.put("outsideHumidity", value);
        }

        @Override
        public void setMacAddress(String value) {

            values.put("MiWiMacAddress", value);
        }

        @Override
        public void setDrEventActive(Boolean value) {

            // Stored as its own column, separate from the DR running and opt-out bits in
            // statusFlags.
            values.put("DrEventActive", value);
        }

        @Override
        public void setSensor1Value(Integer value) {

            values.put("sensor1Value", value);
        }

        @Override
        public void setHvacStatus(Integer value) {

            values.put("hvacStatus", value);
        }

        @Override
        public void setDrStatus(Short value) {

            values.put("DrStatus", value);
        }

        /**
         * The temperature scale is not stored.
         */
        @Override
        public void setFacilityTempScale(Integer value) {
        }

        @Override
        public void setHvacStage(Integer value) {

            values.put("hvacStage", value);
        }

        @Override
        public void setShowHeatSetPoint(Boolean value) {

            values.put("showHeatSet", value);
        }

        @Override
        public void setOverrideStatus(Integer value) {

            values.put("overrideStatus", value);
        }

        @Override
        public void setDate(Long value) {

            // The date goes to the TimeStamp column.
            values.put("TimeStamp", value);
        }

        @Override
        public void setSensor1Enabled(Boolean value) {

            // As with sensor2Enabled, null is stored as false.
            values.put("sensor1Enabled", value != null && value);
        }

        @Override
        public void setHumiditySetPoint(Short value) {

            values.put("HumidifySetPoint", value);
        }

        @Override
        public void setHumidifyStatus(Short value) {

            values.put("HumidifyStatus", value);
        }

        @Override
        public void setHeatSetPoint(Integer value) {

            values.put("heatSetPoint", value);
        }

        @Override
        public void setSensor2Value(Integer value) {

            values.put("sensor2Value", value);
        }

        @Override
        public void setSensor1Name(String value) {

            values.put("sensor1Name", value);
        }
    }
}
