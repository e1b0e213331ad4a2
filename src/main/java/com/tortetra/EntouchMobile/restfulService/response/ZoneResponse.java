/*
 * Turns a successful zone response into rows of the local zone table. The server fills one
 * ZoneEntity per zone through its setters. Each setter either writes a column into the values map
 * the entity inherits from EntityBase, or sets a capability bit in updateMask. processResponse
 * first lets the superclass run, then stops if the response failed, and otherwise branches on the
 * request method. For Update it builds the changed columns from the request itself. For Search,
 * Create and Retrieve it first copies each entity's mask into its values, then bulk-inserts,
 * inserts, or updates by _id.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iZone;
import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

import java.util.LinkedList;
import java.util.List;

import model.AdjustmentOption;
import model.DevicePlatform;
import model.DimmerHoldDuration;
import model.DimmerSchedule;
import model.EnergyManagementMode;
import model.FanCirculationTime;
import model.FanMode;
import model.FanStatus;
import model.HvacMode;
import model.SystemMode;
import model.KeypadLock;
import model.Occupancy;
import model.OutputSlot;
import model.ScheduleType;
import model.SetPointMode;
import model.TemperatureUnit;

/**
 * Subclasses the library's ZoneResponse and adds the local database writes in processResponse. The
 * MiWiMacAddress and Name of a created zone are exposed through two getters.
 */
public class ZoneResponse extends com.solvolor.library.common.Restful.Response.ZoneResponse {

    /**
     * Android uses this creator to rebuild instances from a Parcel. Reading the fields is left to
     * the protected constructor, which hands the Parcel to the superclass.
     */
    public static final Parcelable.Creator<ZoneResponse> CREATOR = new Parcelable.Creator<ZoneResponse>() {
        @Override
        public ZoneResponse createFromParcel(Parcel in) {
            return new ZoneResponse(in);
        }

        @Override
        public ZoneResponse[] newArray(int size) {
            return new ZoneResponse[size];
        }
    };

    /**
     * All parcel fields are read by the superclass. The two local fields, miWiMacAddress and name,
     * are not restored here, so a rebuilt instance returns null from both getters.
     */
    protected ZoneResponse(Parcel in) {
        super(in);
    }

    /**
     * Package-private no-arg constructor, so only code in this package can create an empty
     * instance directly.
     */
    ZoneResponse() {

    }


    /**
     * Holds one zone's fields as column values for the zone table. Boolean status setters store
     * byte 1 or 0, and a null Boolean also counts as 0. Capability setters only OR a bit into
     * updateMask and never clear one. Enum setters store the enum's code. Several setters, such as
     * setHumidity and setDeviceGroupId, have empty bodies, so those fields never reach the row.
     */
    public static class ZoneEntity extends EntityBase implements iZone {


        // capability flags, stored in the "VersionCapabilities" column
        int updateMask = 0;

        @Override
        public void setSensor1On(Boolean i) {
            // The value is true only for a non-null TRUE; both null and FALSE are written as 0, so
            // a missing value reads back as offline.
            values.put("ExternalSensor1Online", (byte) (i != null && i ? 1 : 0));
        }

        @Override
        public void setDeviceMacAddress(String i) {
            if (i == null) {
                // DeviceMacAddress is a different column from the MiWiMacAddress used as the update
                // key.
                values.putNull("DeviceMacAddress");
            } else {
                values.put("DeviceMacAddress", i);
            }
        }

        @Override
        public void setCanHaveDualSensors(Boolean i) {
            if (i != null && i) {
                // Each capability has its own bit; false or null leaves the mask untouched. For
                // example, setCanBeFullyLocked(true) followed by this call gives 1 | 2 = 3.
                updateMask |= 2;
            }
        }

        @Override
        public void setHeatSet(Byte i) {
            // A null Byte is stored as a null entry, so the row's HeatSet becomes NULL on insert
            // or update rather than being left out.
            values.put("HeatSet", i);
        }


        /**
         * Empty body: relay state from the response is not stored.
         */
        @Override
        public void setRelaysBitwise(Integer i) {
        }

        @Override
        public void setSensor2Temp(Integer i) {
            values.put("ExternalSensor2Value", i);
        }

        @Override
        public void setSecondaryProfileSettingsId(Long i) {
        }

        @Override
        public void setHasLan(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x100;
            }
        }

        @Override
        public void setExternalSensorName(String i) {
            values.put("ExternalSensor1Name", i);
        }

        @Override
        public void setOccupancyStatus(Occupancy i) {
            if (i == null) {
                values.putNull("Occupancy");
            } else {
                // The enum's code is stored, not its name, which matches the code written for
                // Occupancy elsewhere in the table.
                values.put("Occupancy", i.code);
            }
        }

        @Override
        public void setBaseCoolSetPoint(Byte i) {
            values.put("BaseCoolSetPoint", i);
        }

        @Override
        public void setFanCirculationTime(FanCirculationTime i) {
            // Null-safe form of the enum-code pattern: a null FanCirculationTime stores a null
            // value.
            values.put("FanCirculationTime", i != null ? i.code : null);
        }

        @Override
        public void setSoftwareVersion(String i) {
            if (i != null) {
                // Every character other than digits and dots is stripped before parsing, so
                // "v2.13b" becomes "2.13" and is stored as 2.13f. If the stripped text does not
                // parse, as with "1.2.3" or an empty string, the exception is swallowed and
                // Firmware is not written. A null version also leaves Firmware unset.
                String stripped = i.replaceAll("[^\\d.]", "");
                try {
                    Float f = Float.parseFloat(stripped);
                    values.put("Firmware", f);
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        public void setMaxHeatSetPoint(Byte i) {
            values.put("MaxHeatSetPoint", i);
        }

        /**
         * Empty body: humidity from the response is not stored.
         */
        @Override
        public void setHumidity(Double i) {
        }

        @Override
        public void setOverrideStatus(Integer i) {
            if (i == null) {
                values.putNull("OverrideStatus");
            } else {
                values.put("OverrideStatus", i);
            }
        }

        @Override
        public void setMaxCoolSetPoint(Byte i) {
            values.put("MaxCoolSetPoint", i);
        }

        @Override
        public void setSensor1Category(Integer i) {
            values.put("ExternalSensor1Category", i);
        }

        @Override
        public void setCanTestRelays(Boolean i) {
            if (i != null && i) {
                updateMask |= 8;
            }
        }

        @Override
        public void setSecretCode(String i) {
            if (i == null) {
                values.putNull("SecretCode");
            } else {
                values.put("SecretCode", i);
            }
        }

        @Override
        public void setHasAdvancedHumidityControls(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x8000;
            }
        }

        @Override
        public void setMasterControllerName(String i) {
            if (i == null) {
                values.putNull("MasterControllerName");
            } else {
                values.put("MasterControllerName", i);
            }
        }

        @Override
        public void setConfigMaxHeatSetPoint(Byte i) {
            values.put("ConfigMaxHeatSetPoint", i);
        }

        @Override
        public void setMinCoolSetPoint(Byte i) {
            values.put("MinCoolSetPoint", i);
        }

        @Override
        public void setMinHeatSetPoint(Byte i) {
            values.put("MinHeatSetPoint", i);
        }

        @Override
        public void setSensor2Category(Integer i) {
            values.put("ExternalSensor2Category", i);
        }

        @Override
        public void setMiWiMacAddress(String i) {
            if (i == null) {
                values.putNull("MiWiMacAddress");
            } else {
                values.put("MiWiMacAddress", i);
            }
        }

        @Override
        public void setIsDehumidifying(Boolean i) {
            values.put("IsDehumidifyingActive", (byte) (i != null && i ? 1 : 0));
        }

        @Override
        public void setCanHaveMotionSensor(Boolean i) {
            if (i != null && i) {
                updateMask |= 4;
            }
        }

        @Override
        public void setFanStatus(FanStatus i) {
            if (i == null) {
                values.putNull("FanStatus");
            } else {
                values.put("FanStatus", i.code);
            }
        }

        @Override
        public void setIsSmartRecoveryOn(Boolean i) {
            // Stored as a Boolean object rather than the 1/0 byte used by the status flags, so
            // null stays null here.
            values.put("IsSmartRecoveryOn", i);
        }

        @Override
        public void setHvacMode(SystemMode i) {
            if (i == null) {
                values.putNull("HvacMode");
            } else {
                values.put("HvacMode", i.code);
            }
        }

        @Override
        public void setCanRunPeakManagement(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x20000;
            }
        }

        @Override
        public void setHasBrightnessSetting(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x20;
            }
        }

        @Override
        public void setDevicePlatform(DevicePlatform i) {
            if (i == null) {
                values.putNull("DevicePlatform");
            } else {
                values.put("DevicePlatform", i.code);
            }
        }

        @Override
        public void setHasWifi(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x1000;
            }
        }

        @Override
        public void setOverrideAccess(Byte i) {
            values.put("OverrideAccess", i);
        }

        /**
         * Empty body: the list of event durations is not stored in the zone row.
         */
        @Override
        public void setEventDurations(List<DimmerHoldDuration> i) {
        }

        @Override
        public void setDeviceGroupId(Long i) {
        }

        @Override
        public void setHvacStatus(HvacMode i) {
            if (i == null) {
                values.putNull("HvacStatus");
            } else {
                values.put("HvacStatus", i.code);
            }
        }

        @Override
        public void setHasHumiditySensor(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x80;
            }
        }

        /**
         * A null name is stored as a null entry, the same effect as the explicit putNull branches
         * in other setters.
         */
        @Override
        public void setName(String i) {

            values.put("Name", i);
        }

        @Override
        public void setFacilityId(Long i) {
            if (i == null) {
                values.putNull("FacilityId");
            } else {
                values.put("FacilityId", i);
            }
        }

        @Override
        public void setTempRange(Byte i) {

            values.put("TempRange", i);
        }

        @Override
        public void setPasscode(String i) {
            if (i == null) {
                values.putNull("Passcode");
            } else {
                values.put("Passcode", i);
            }
        }

        /**
         * Empty body: the active flag is not stored.
         */
        @Override
        public void setIsActive(Boolean i) {
        }

        /**
         * The id is kept under "_id". processResponse's Retrieve branch reads it as the update key
         * and then removes it; Search and Create write it as part of the row.
         */
        @Override
        public void setId(long i) {
            values.put("_id", i);
        }

        @Override
        public void setBaseHeatSetPoint(Byte i) {
            values.put("BaseHeatSetPoint", i);
        }

        @Override
        public void setEnergyManagementMode(EnergyManagementMode i) {
            if (i == null) {
                values.putNull("EnergyManagementMode");
            } else {
                values.put("EnergyManagementMode", i.code);
            }
        }

        @Override
        public void setSecurityMode(KeypadLock i) {
            if (i == null) {
                values.putNull("SecurityMode");
            } else {
                values.put("SecurityMode", i.code);
            }
        }

        @Override
        public void setHasAbsoluteDeadband(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x10;
            }
        }

        @Override
        public void setHasMiWi(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x400;
            }
        }

        @Override
        public void setCoolSet(Byte i) {
            values.put("CoolSet", i);
        }

        @Override
        public void setIsPemActive(Boolean i) {
            // Same 1/0 byte encoding as the other status flags, with null written as 0.
            values.put("IsPeakEnergyManagementActive", (byte) (i != null && i ? 1 : 0));
        }

        @Override
        public void setExternalSensorName2(String i) {
            values.put("ExternalSensor2Name", i);
        }

        @Override
        public void setSecurityRangeType(SetPointMode i) {
            if (i == null) {
                values.putNull("SecurityRangeType");
            } else {
                values.put("SecurityRangeType", i.code);
            }
        }

        @Override
        public void setIsOnline(Boolean i) {
            values.put("IsOnline", (byte) (i != null && i ? 1 : 0));
        }

        @Override
        public void setLowerHeatBoundary(Byte i) {
            values.put("LowerHeatBounds", i);
        }

        /**
         * The temperature scale is stored in the TemperatureType column by its code.
         */
        @Override
        public void setTempScale(TemperatureUnit i) {
            if (i == null) {
                values.putNull("TemperatureType");
            } else {
                values.put("TemperatureType", i.code);
            }
        }

        @Override
        public void setSecurityAdjustmentRange(Byte i) {
            values.put("SecurityAdjustmentRange", i);
        }

        @Override
        public void setSensor1Temp(Integer i) {
            values.put("ExternalSensor1Value", i);
        }

        @Override
        public void setHasMaxHeatMinCoolSetting(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x200;
            }
        }

        @Override
        public void setHasGsm(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x40;
            }
        }

        @Override
        public void setScheduleType(ScheduleType i) {
            values.put("ScheduleType", i.code);
        }

        @Override
        public void setCanRunDrEvents(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x10000;
            }
        }

        @Override
        public void setLowerCoolBoundary(Byte i) {
            values.put("LowerCoolBounds", i);
        }

        @Override
        public void setAdjustmentOption(AdjustmentOption i) {

            values.put("AdjustmentOption", i.code);
        }

        @Override
        public void setHoldDuration(DimmerSchedule i) {
            if (i == null) {
                values.putNull("HoldDuration");
            } else {
                values.put("HoldDuration", i.code);
            }
        }

        @Override
        public void setAlertCount(Integer i) {
            values.put("AlertCount", i);
        }

        @Override
        public void setUpperCoolBoundary(Byte i) {

            values.put("UpperCoolBounds", i);
        }

        @Override
        public void setConfigMinCoolSetPoint(Byte i) {
            values.put("ConfigMinCoolSetPoint", i);
        }

        @Override
        public void setSensor2On(Boolean i) {
            values.put("ExternalSensor2Online", (byte) (i != null && i ? 1 : 0));
        }

        @Override
        public void setPrimaryProfileSettingsId(Long i) {
        }

        @Override
        public void setCanBeFullyLocked(Boolean i) {
            if (i != null && i) {
                updateMask |= 1;
            }
        }

        @Override
        public void setCanBeBounded(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x40000;
            }
        }

        @Override
        public void setMinDeadband(Integer i) {
            values.put("MinimumDeadBand", i);
        }

        @Override
        public void setUpperHeatBoundary(Byte i) {

            values.put("UpperHeatBounds", i);
        }

        @Override
        public void setHasY3(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x2000;
            }
        }

        @Override
        public void setSequencerMode(OutputSlot i) {

            // A null OutputSlot stores a null value instead of skipping the column.
            values.put("SequencerMode", i != null ? i.code : null);
        }

        @Override
        public void setHasSecurityTempRangeZero(Boolean i) {
            if (i != null && i) {
                updateMask |= 0x800;
            }
        }

        @Override
        public void setTemperature(Byte i) {
            values.put("Temperature", i);
        }

        @Override
        public void setIsGatewayOnly(Boolean i) {
            // Stored as a Boolean object, so a null value is written as null rather than 0.
            values.put("IsGatewayOnly", i);

        }

        @Override
        public void setLastUpdate(Long i) {
            // The server's timestamp goes into ServerLastUpdated, a column separate from any local
            // bookkeeping.
            values.put("ServerLastUpdated", i);
        }

        @Override
        public void setIsDrEventActive(Boolean i) {
            values.put("IsDrEventActive", (byte) (i != null && i ? 1 : 0));
        }

        @Override
        public void setFanMode(FanMode i) {
            if (i == null) {
                values.putNull("FanMode");
            } else {
                values.put("FanMode", i.code);
            }
        }
    }

    /**
     * Set only while a Create response is processed, and only when the first item carries the
     * matching column; otherwise these stay null.
     */
    private String miWiMacAddress;
    private String name;


    @Override
    public void processResponse(iRequest request, Context context) {
        // The superclass runs first so that isSuccessful reflects this response before any row is
        // touched.
        super.processResponse(request, context);

        // A failed response writes nothing to the zone table.
        if (!isSuccessful()) {
            return;
        }

        // For updates, the changed columns are rebuilt from the request's own fields, not from the
        // response items. Only non-null request fields end up in the ContentValues, so other
        // columns keep their stored values.
        if (request.getMethod() == iRequest.RequestMethod.Update) {

            ZoneRequest.Update reqUpdate = (ZoneRequest.Update) request;

            ContentValues zoneUpdateValues = new ContentValues();

            // Set points and bounds are written only when the request carries a temperature scale.
            // Without one they are skipped even if present, because they could not be converted to
            // the stored Fahrenheit scale.
            if (reqUpdate.getTempScale() != null) {

                TemperatureUnit tempScale = reqUpdate.getTempScale();


                Integer csp = reqUpdate.getCoolSet();
                Integer hsp = reqUpdate.getHeatSet();

                // set points and bounds are stored in Fahrenheit
                if (csp != null) {
                    // The value is converted from the request's scale to Fahrenheit, then narrowed
                    // to a byte, so the stored value lies in -128..127. A request already in
                    // Fahrenheit passes through convert with the same unit on both sides.
                    zoneUpdateValues.put("CoolSet", (byte) tempScale.convert(TemperatureUnit.F, csp));
                }
                if (hsp != null) {
                    zoneUpdateValues.put("HeatSet", (byte) tempScale.convert(TemperatureUnit.F, hsp));
                }

                if (reqUpdate.getUpperHeatBoundary() != null) {

                    zoneUpdateValues.put("UpperHeatBounds", (byte) tempScale.convert(TemperatureUnit.F, reqUpdate.getUpperHeatBoundary()));
                }

                if (reqUpdate.getLowerHeatBoundary() != null) {

                    zoneUpdateValues.put("LowerHeatBounds", (byte) tempScale.convert(TemperatureUnit.F, reqUpdate.getLowerHeatBoundary()));
                }

                if (reqUpdate.getUpperCoolBoundary() != null) {

                    zoneUpdateValues.put("UpperCoolBounds", (byte) tempScale.convert(TemperatureUnit.F, reqUpdate.getUpperCoolBoundary()));
                }

                if (reqUpdate.getLowerCoolBoundary() != null) {

                    zoneUpdateValues.put("LowerCoolBounds", (byte) tempScale.convert(TemperatureUnit.F, reqUpdate.getLowerCoolBoundary()));
                }
            }

            // The remaining fields are copied without unit conversion. Enums are stored by code,
            // matching what the ZoneEntity setters write for the same columns.
            if (reqUpdate.getSecurityTempRange() != null) {
                zoneUpdateValues.put("TempRange", reqUpdate.getSecurityTempRange());
            }
            if (reqUpdate.getPasscode() != null) {
                zoneUpdateValues.put("Passcode", reqUpdate.getPasscode());
            }
            if (reqUpdate.getName() != null) {
                zoneUpdateValues.put("Name", reqUpdate.getName());
            }


            if (reqUpdate.getFanMode() != null) {
                zoneUpdateValues.put("FanMode", reqUpdate.getFanMode().code);
            }

            if (reqUpdate.getHvacMode() != null) {
                zoneUpdateValues.put("HvacMode", reqUpdate.getHvacMode().code);
            }

            if (reqUpdate.getHoldDuration() != null) {
                zoneUpdateValues.put("HoldDuration", reqUpdate.getHoldDuration().code);
            }

            if (reqUpdate.getEnergyManagementMode() != null) {
                zoneUpdateValues.put("EnergyManagementMode", reqUpdate.getEnergyManagementMode().code);
            }

            if (reqUpdate.getSecurityMode() != null) {
                zoneUpdateValues.put("SecurityMode", reqUpdate.getSecurityMode().code);
            }

            if (reqUpdate.getSecurityRangeType() != null) {
                zoneUpdateValues.put("SecurityRangeType", reqUpdate.getSecurityRangeType().code);
            }

            if (reqUpdate.getMinCoolSetPoint() != null) {
                zoneUpdateValues.put("MinCoolSetPoint", reqUpdate.getMinCoolSetPoint());
            }

            if (reqUpdate.getMaxHeatSetPoint() != null) {
                zoneUpdateValues.put("MaxHeatSetPoint", reqUpdate.getMaxHeatSetPoint());
            }

            if (reqUpdate.getAdjustmentOption() != null) {
                zoneUpdateValues.put("AdjustmentOption", reqUpdate.getAdjustmentOption().code);
            }

            if (reqUpdate.getSequencerMode() != null) {
                zoneUpdateValues.put("SequencerMode", reqUpdate.getSequencerMode().code);
            }
            // Stored as a Boolean, consistent with setIsSmartRecoveryOn in ZoneEntity.
            if (reqUpdate.getSmartRecoveryOn() != null) {
                zoneUpdateValues.put("IsSmartRecoveryOn", reqUpdate.getSmartRecoveryOn());
            }

            if (reqUpdate.getFanCirculationTime() != null) {
                zoneUpdateValues.put("FanCirculationTime", reqUpdate.getFanCirculationTime().code);
            }

            // The update is keyed on the MiWiMacAddress column, which ZoneEntity fills from
            // setMiWiMacAddress. If the request's first item matches no row, nothing changes.
            TableQuery
                    .forTable(EntouchContract.ZoneTable.class)
                    .where("MiWiMacAddress = ?", reqUpdate.getFirstItem())
                    .update(context, zoneUpdateValues);

            // Return here so the item-based Search, Create and Retrieve handling below never runs
            // for an update.
            return;
        }

        // Each item is cast to ZoneEntity, so the items must have been built as ZoneEntity
        // instances for this loop to reach their values and mask.
        List<iZone> zones = getItems();

        // The list holds each entity's own values map, not a copy, so changes made below, such as
        // removing _id, also change the entity.
        List<ContentValues> bulkData = new LinkedList<ContentValues>();
        for (iZone i : zones) {
            ZoneEntity z = (ZoneEntity) i;
            // The mask is copied into VersionCapabilities only now, after all setters have run, so
            // every capability bit is included. For example, an entity with Wi-Fi (0x1000) and LAN
            // (0x100) stores 0x1100 = 4352.
            z.values.put("VersionCapabilities", z.updateMask);
            bulkData.add(z.values);

        }

        TableQuery query = TableQuery
                .forTable(EntouchContract.ZoneTable.class);
        if (request.getMethod() == iRequest.RequestMethod.Search) {
            ZoneRequest.Search req = (ZoneRequest.Search) request;

            // A facility id limits the where clause passed to bulkInsertWithCleanUp to that
            // facility's rows, for example "FacilityId = 42". With no facility, "1=1" matches
            // every row in the table.
            String where = req.getFacilityId() == null ? "1=1" : "FacilityId = " + Long.toString(req.getFacilityId());
            query.bulkInsertWithCleanUp(context, bulkData, where);
        } else if (request.getMethod() == iRequest.RequestMethod.Create) {
            // Only the first item is used. An empty item list makes get(0) throw
            // IndexOutOfBoundsException.
            ContentValues val = bulkData.get(0);

            // The new zone's MAC address and name are kept so the caller can read them back
            // through the getters after processing.
            if (val.containsKey("MiWiMacAddress")) {
                miWiMacAddress = val.getAsString("MiWiMacAddress");
            }

            if (val.containsKey("Name")) {
                name = val.getAsString("Name");
            }

            query.insert(context, val);
        } else if (request.getMethod() == iRequest.RequestMethod.Retrieve) {
            // Retrieve also uses only the first item and updates the existing row instead of
            // inserting a new one.
            ContentValues val = bulkData.get(0);
            // The row id arrives through setId, which stores it under "_id". It is read
            // here and then removed so it serves only as the WHERE key and is never written as a
            // column value.
            Long id = val.getAsLong("_id");

            //make sure that id is not inserted into SQL row
            val.remove("_id");
            // The where clause binds the id that was taken out of the values, so the update
            // targets the row with that _id.
            query.where("_id = ?", id);
            query.update(context, val);
        }
    }

    /**
     * Returns the MiWiMacAddress of the zone inserted by the last Create response, or null if no
     * such response has been processed.
     */
    public String getMiWiMacAddress() {
        return miWiMacAddress;
    }

    /**
     * Returns the Name of the zone inserted by the last Create response, or null if none was
     * recorded.
     */
    public String getName() {
        return name;
    }
}
