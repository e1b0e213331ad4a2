/*
 * Lets the user edit one device's advanced HVAC schedule. The schedule holds cool and heat set
 * points for occupied and vacant modes, plus open and close offsets kept either as one default
 * value or as seven per-day values. A cursor loader reads the row for the address from
 * getMiwiAddress, and onLoadFinished fills the fields. The view reads those fields back through
 * hvacScheduleAdapter and reports edits through the two listeners, which either flip flags or open
 * pickers whose results return through applySetPointPick and onOffsetPicked. An MD5 hash taken
 * right after loading is the baseline for detecting unsaved edits, and buildRequest turns the
 * current fields into an update request.
 */
package com.tortetra.EntouchMobile.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvolor.library.common.Restful.Request.AdvancedHvacScheduleRequest;
import com.solvolor.library.common.Restful.Request.EntouchRequestBase;
import com.tortetra.EntouchMobile.business.view.EditAdvancedHvacView;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import app.common.DayOfWeek;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import model.TemperatureUnit;

/**
 * The fragment's tag is passed to OffsetPickerFragment under "Receiver", and picked offsets come
 * back through onOffsetPicked with the DAY and IsClose values set when the picker was opened.
 */
public class AdvancedHvacScheduleFragment extends HvacScheduleBaseFragment implements OffsetPickerFragment.OffsetReceiver {

    /**
     * Inflated in onCreateFormView; refresh() is called after every change to the fields so the
     * view re-reads them through hvacScheduleAdapter.
     */
    private EditAdvancedHvacView hvacView;

    /**
     * Fallback set points, set in onCreate from built-in values or the arguments, used by
     * onLoadFinished whenever the loaded row has no value for a set point.
     */
    private byte defaultOccupiedHeatSetPoint;
    private byte defaultVacantHeatSetPoint;
    private byte defaultVacantCoolSetPoint;
    /**
     * Current set points shown and sent; after a load all four hold a value even when the matching
     * use-facility flag is true, so clearing the flag shows the earlier values again.
     */
    private Byte occupiedHeatSetPoint;
    private Byte occupiedCoolSetPoint;
    private Byte vacantHeatSetPoint;
    private Byte vacantCoolSetPoint;
    private byte defaultOccupiedCoolSetPoint;
    /**
     * True means the facility's set points apply and buildRequest leaves that pair out; a load
     * sets it when either half of the pair is missing from the row.
     */
    private boolean useFacilityVacantSetPoints;
    private boolean useFacilityOccupiedSetPoints;
    /**
     * Per-day offsets indexed by the day number the view passes; a load always leaves them with
     * seven entries, all zero when the default offset is in use.
     */
    private short[] openOffsets;
    private short[] closeOffsets;
    /**
     * Single offset applied to every day while the matching useDefault flag is true.
     */
    private short defaultOpenOffset;
    private short defaultCloseOffset;
    private boolean useDefaultOpenOffset;
    private boolean useDefaultCloseOffset;

    /**
     * Hash of the fields right after the last load or restore; while it is null, hasUnsavedChanges
     * reports no changes.
     */
    private String savedHash;
    /**
     * Last cursor applied, so a repeated delivery of the same cursor does not overwrite the user's
     * edits.
     */
    private Cursor appliedCursor;

    /**
     * The use-facility toggles only flip flags and keep the stored values; the edit calls open the
     * base class's set-point dialog for the chosen mode.
     */
    EditAdvancedHvacView.SetPointListener setPointEditListener = new EditAdvancedHvacView.SetPointListener() {


        private void showSetPointPicker(boolean vacant) {
            int mode = vacant ? HvacScheduleBaseFragment.VACANT : HvacScheduleBaseFragment.OCCUPIED;
            showSetPointDialog(mode);
        }

        @Override
        public void setOccupiedUseFacility(boolean useFacility) {
            useFacilityOccupiedSetPoints = useFacility;
        }

        @Override
        public void editVacantSetPoints() {
            showSetPointPicker(true);
        }

        @Override
        public void setVacantUseFacility(boolean useFacility) {
            useFacilityVacantSetPoints = useFacility;
        }

        @Override
        public void editOccupiedSetPoints() {
            showSetPointPicker(false);
        }
    };

    /**
     * Both clear callbacks open the picker on the current default offset with day -1, which
     * onOffsetPicked reads as a change to the default; per-day edits pass the day index, which
     * must be 0..6 for the seven-entry arrays.
     */
    EditAdvancedHvacView.OffsetChangeListener offsetChangeListener = new EditAdvancedHvacView.OffsetChangeListener() {
        private void showOffsetPicker(short offset, int day, boolean isClose) {
            // Widened to int because the picker arguments carry an int.
            int intOffset = new Short(offset).intValue();
            Bundle b = new Bundle();
            // DAY and IsClose are the same keys onOffsetPicked reads from its extras to decide
            // where the picked value goes.
            b.putString("Receiver", AdvancedHvacScheduleFragment.this.getTag());
            b.putInt("Offset", intOffset);
            b.putInt("DAY", day);
            b.putBoolean("IsClose", isClose);
            OffsetPickerFragment offsetDialog = new OffsetPickerFragment();
            offsetDialog.setArguments(b);
            offsetDialog.show( AdvancedHvacScheduleFragment.this.getFragmentManager(), "OffsetDialog");
        }

        @Override
        public void clearCloseOffsets() {
            showOffsetPicker(defaultCloseOffset, -1, true);
        }

        @Override
        public void clearOpenOffsets() {
            showOffsetPicker(defaultOpenOffset, -1, false);
        }

        @Override
        public void editCloseOffset(int day) {
            showOffsetPicker(closeOffsets[day], day, true);
        }

        // The all-day flags only choose between the default offset and the per-day array; both are
        // kept, so switching back restores the other set of values.
        @Override
        public void setCloseAllDay(boolean allDay) {
            useDefaultCloseOffset = allDay;
        }

        @Override
        public void editOpenOffset(int day) {
            showOffsetPicker(openOffsets[day], day, false);
        }

        @Override
        public void setOpenAllDay(boolean allDay) {
            useDefaultOpenOffset = allDay;
        }
    };

    /**
     * Read-only access to the fields for EditAdvancedHvacView: the "First" getters return cool set
     * points and the "Second" getters heat set points. The array getters hand out the fragment's
     * own arrays, so the view sees later changes on its next refresh.
     */
    EditAdvancedHvacView.HvacDataSource hvacScheduleAdapter = new EditAdvancedHvacView.HvacDataSource() {
        @Override
        public short getOpenDefaultOffset() {
            return defaultCloseOffset;
        }

        @Override
        public Byte getVacantFirstByte() {
            return vacantCoolSetPoint;
        }

        @Override
        public boolean isVacantUseFacility() {
            return useFacilityVacantSetPoints;
        }

        @Override
        public short[] getCloseOffsets() {
            return closeOffsets;
        }

        @Override
        public Byte getVacantSecondByte() {
            return vacantHeatSetPoint;
        }

        @Override
        public short getOpenDefaultOffsetShort() {
            return defaultOpenOffset;
        }

        @Override
        public Byte getOccupiedFirstByte() {
            return occupiedCoolSetPoint;
        }

        @Override
        public Byte getOccupiedSecondByte() {
            return occupiedHeatSetPoint;
        }

        @Override
        public boolean isOpenAllDay() {
            return useDefaultOpenOffset;
        }

        @Override
        public short[] getOpenOffsets() {
            return openOffsets;
        }

        @Override
        public boolean isOccupiedUseFacility() {
            return useFacilityOccupiedSetPoints;
        }

        @Override
        public boolean isCloseAllDay() {
            return useDefaultCloseOffset;
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> scheduleLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries the advanced schedule table for rows whose MiWiMacAddress matches this
            // fragment's device; only the first row is read.
            return TableQuery.forTable(EntouchContract.AdvancedHvacScheduleTable.class)
                    .where("MiWiMacAddress = ?", getMiwiAddress())
                    .loader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The same cursor can be delivered again; skipping it keeps edits made since the last
            // load.
            if (data == appliedCursor) {
                return;
            }
            appliedCursor = data;
            Byte savedOccupiedCool;
            Byte savedOccupiedHeat;
            Byte savedVacantCool;
            Byte savedVacantHeat;
            short[] savedOpen;
            short[] savedClose;
            // An empty result leaves every saved value null, which later selects the facility set
            // points and zero default offsets.
            if (data.moveToFirst()) {
                //get raw occupied and vacant from db or leave null to identify need to use facility values
                int coolCol = data.getColumnIndex("OccupiedCoolSet");
                if (!data.isNull(coolCol)) {
                    // Read as a short and narrowed to byte, so values outside -128..127 wrap.
                    savedOccupiedCool = (byte) data.getShort(coolCol);
                } else {
                    savedOccupiedCool = null;
                }
                int heatCol = data.getColumnIndex("OccupiedHeatSet");
                if (!data.isNull(heatCol)) {
                    savedOccupiedHeat = (byte) data.getShort(heatCol);
                } else {
                    savedOccupiedHeat = null;
                }
                coolCol = data.getColumnIndex("VacantCoolSet");
                savedVacantCool = !data.isNull(coolCol) ? (byte) data.getShort(coolCol) : null;
                heatCol = data.getColumnIndex("VacantHeatSet");
                if (!data.isNull(heatCol)) {
                    savedVacantHeat = (byte) data.getShort(heatCol);
                } else {
                    savedVacantHeat = null;
                }
                // A non-null daily column wins and yields a one-entry array; otherwise the seven
                // per-day columns form a seven-entry array, and that length later decides the
                // offset mode.
                int openCol = data.getColumnIndex("OpenOffsetDaily");
                if (!data.isNull(openCol)) {
                    savedOpen = new short[] {data.getShort(openCol)};
                } else {
                    int openCol1 = data.getColumnIndex("OpenOffset1");
                    int openCol2 = data.getColumnIndex("OpenOffset2");
                    int openCol3 = data.getColumnIndex("OpenOffset3");
                    int openCol4 = data.getColumnIndex("OpenOffset4");
                    int openCol5 = data.getColumnIndex("OpenOffset5");
                    int openCol6 = data.getColumnIndex("OpenOffset6");
                    int openCol7 = data.getColumnIndex("OpenOffset7");
                    savedOpen = new short[] {
                            data.getShort(openCol1),
                            data.getShort(openCol2),
                            data.getShort(openCol3),
                            data.getShort(openCol4),
                            data.getShort(openCol5),
                            data.getShort(openCol6),
                            data.getShort(openCol7)
                    };
                }
                int closeCol = data.getColumnIndex("CloseOffsetDaily");
                if (!data.isNull(closeCol)) {
                    savedClose = new short[] {data.getShort(closeCol)};
                } else {
                    int closeCol1 = data.getColumnIndex("CloseOffset1");
                    int closeCol2 = data.getColumnIndex("CloseOffset2");
                    int closeCol3 = data.getColumnIndex("CloseOffset3");
                    int closeCol4 = data.getColumnIndex("CloseOffset4");
                    int closeCol5 = data.getColumnIndex("CloseOffset5");
                    int closeCol6 = data.getColumnIndex("CloseOffset6");
                    int closeCol7 = data.getColumnIndex("CloseOffset7");
                    savedClose = new short[] {
                            data.getShort(closeCol1),
                            data.getShort(closeCol2),
                            data.getShort(closeCol3),
                            data.getShort(closeCol4),
                            data.getShort(closeCol5),
                            data.getShort(closeCol6),
                            data.getShort(closeCol7)
                    };
                }
            } else {
                savedVacantHeat = null;
                savedOccupiedCool = null;
                savedClose = null;
                savedOccupiedHeat = null;
                savedVacantCool = null;
                savedOpen = null;
            }

            TemperatureUnit facilityScale = getFacilityTempScale();
            // A pair falls back to the facility values if either half is missing. For example, a
            // row with OccupiedCoolSet 76 and OccupiedHeatSet null sets
            // useFacilityOccupiedSetPoints true, yet occupiedCoolSetPoint is still built from 76.
            useFacilityVacantSetPoints = savedVacantCool == null || savedVacantHeat == null;
            useFacilityOccupiedSetPoints = savedOccupiedCool == null || savedOccupiedHeat == null;
            // Each set point takes the saved value or its default, passes through
            // TemperatureUnit.F.convert with the facility scale, and is narrowed to byte, so none
            // of the four is null after a load.
            occupiedHeatSetPoint = (byte) TemperatureUnit.F.convert(facilityScale, savedOccupiedHeat != null ? savedOccupiedHeat : defaultOccupiedHeatSetPoint);
            occupiedCoolSetPoint = (byte) TemperatureUnit.F.convert(facilityScale, savedOccupiedCool != null ? savedOccupiedCool : defaultOccupiedCoolSetPoint);
            vacantHeatSetPoint = (byte) TemperatureUnit.F.convert(facilityScale, savedVacantHeat != null ? savedVacantHeat : defaultVacantHeatSetPoint);
            vacantCoolSetPoint = (byte) TemperatureUnit.F.convert(facilityScale, savedVacantCool != null ? savedVacantCool : defaultVacantCoolSetPoint);

            // Array length picks the mode. Null or empty gives default offset 0 with all-zero
            // days, and seven entries gives per-day offsets while leaving the default offset at
            // its previous value. Any other length, such as the one-entry daily array, uses entry
            // 0 as the default: CloseOffsetDaily 30 makes defaultCloseOffset 30 and closeOffsets
            // all zero.
            if (savedClose == null || savedClose.length == 0) {
                AdvancedHvacScheduleFragment.this.closeOffsets = new short[] {0, 0, 0, 0, 0, 0, 0};
                useDefaultCloseOffset = true;
                defaultCloseOffset = 0;
            } else if (savedClose.length == 7) {
                useDefaultCloseOffset = false;
                AdvancedHvacScheduleFragment.this.closeOffsets = new short[] {
                    savedClose[0],
                    savedClose[1],
                    savedClose[2],
                    savedClose[3],
                    savedClose[4],
                    savedClose[5],
                    savedClose[6]
                };
            } else {
                useDefaultCloseOffset = true;
                defaultCloseOffset = savedClose[0];
                AdvancedHvacScheduleFragment.this.closeOffsets = new short[] {0, 0, 0, 0, 0, 0, 0};
            }
            // Same length rules as the close offsets above, applied to the open offsets.
            if (savedOpen == null || savedOpen.length == 0) {
                AdvancedHvacScheduleFragment.this.openOffsets = new short[] {0, 0, 0, 0, 0, 0, 0};
                useDefaultOpenOffset = true;
                defaultOpenOffset = 0;
            } else if (savedOpen.length == 7) {
                useDefaultOpenOffset = false;
                AdvancedHvacScheduleFragment.this.openOffsets = new short[] {
                    savedOpen[0],
                    savedOpen[1],
                    savedOpen[2],
                    savedOpen[3],
                    savedOpen[4],
                    savedOpen[5],
                    savedOpen[6],
                };
            } else {
                useDefaultOpenOffset = true;
                defaultOpenOffset = savedOpen[0];
                AdvancedHvacScheduleFragment.this.openOffsets = new short[] {0, 0, 0, 0, 0, 0, 0};
            }

            // The hash taken right after applying the row is the baseline that hasUnsavedChanges
            // compares against.
            savedHash = computeHash();
            hvacView.refresh();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Feeds every editable field into MD5 in a fixed order and returns the digest as Base64, or
     * null if MD5 is unavailable. A null set point feeds -1, a true flag feeds 0 and a false flag
     * 1, and each short feeds its low byte then its high byte: 300 (0x012C) feeds 0x2C then 0x01,
     * and -30 feeds 0xE2 then 0xFF. Null arrays add nothing. Changing the order or encoding makes
     * a hash saved in instance state stop matching.
     */
    private String computeHash() {
        try {
            MessageDigest md5 =  MessageDigest.getInstance("MD5");
            md5.update((byte) (occupiedCoolSetPoint != null ? occupiedCoolSetPoint : -1));
            md5.update((byte) (occupiedHeatSetPoint != null ? occupiedHeatSetPoint : -1));
            md5.update((byte) (vacantCoolSetPoint != null ? vacantCoolSetPoint : -1));
            md5.update((byte) (vacantHeatSetPoint != null ? vacantHeatSetPoint : -1));
            md5.update((byte) (useFacilityVacantSetPoints ? 0 : 1));
            md5.update((byte) (useFacilityOccupiedSetPoints ? 0 : 1));
            md5.update((byte) (useDefaultOpenOffset ? 0 : 1));
            md5.update((byte) (useDefaultCloseOffset ? 0 : 1));
            md5.update((byte) (defaultCloseOffset & 0xFF));
            md5.update((byte) ((defaultCloseOffset & 0xFF00) >> 8));
            md5.update((byte) (defaultOpenOffset & 0xFF));
            md5.update((byte) ((defaultOpenOffset & 0xFF00) >> 8));
            if (openOffsets != null) {
                for (short offset : openOffsets) {
                    md5.update((byte) (offset & 0xFF));
                    md5.update((byte) ((offset & 0xFF00) >> 8));
                }
            }
            if (closeOffsets != null) {
                for (short offset : closeOffsets) {
                    md5.update((byte) (offset & 0xFF));
                    md5.update((byte) ((offset & 0xFF00) >> 8));
                }
            }
            byte[] result = md5.digest();
            return Base64.encodeToString(result, 0);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // A null hash makes hasUnsavedChanges report no changes.
            return null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved first; onActivityCreated restores the other fields only when this hash is
        // non-null.
        outState.putString("SavedHash", savedHash);
        outState.putBoolean("useFacilityVacantSetPoints", useFacilityVacantSetPoints);
        outState.putBoolean("useFacilityOccupiedSetPoints", useFacilityOccupiedSetPoints);
        // Bundles cannot hold a null byte, so -128 stands for null and onActivityCreated turns it back.
        outState.putByte("occupiedCoolSetPoint", (byte) (occupiedCoolSetPoint != null ? occupiedCoolSetPoint : -128));
        outState.putByte("occupiedHeatSetPoint", (byte) (occupiedHeatSetPoint != null  ? occupiedHeatSetPoint : -128));
        outState.putByte("vacantCoolSetPoint", (byte) (vacantCoolSetPoint != null ? vacantCoolSetPoint : -128));
        outState.putByte("vacantHeatSetPoint", (byte) (vacantHeatSetPoint != null ? vacantHeatSetPoint : -128));
        outState.putBoolean("useDefaultOpenOffset", useDefaultOpenOffset);
        outState.putBoolean("useDefaultCloseOffset", useDefaultCloseOffset);
        outState.putShort("defaultCloseOffset", defaultCloseOffset);
        outState.putShort("defaultOpenOffset", defaultOpenOffset);
        outState.putShortArray("openOffsets", openOffsets);
        outState.putShortArray("closeOffsets", closeOffsets);
    }

    @Override
    public View onCreateFormView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be an EditAdvancedHvacView, or the cast throws.
        hvacView = (EditAdvancedHvacView) inflater.inflate(R.layout.fragment_advanced_hvac_schedule, container, false);
        hvacView.setHvacAdapter(hvacScheduleAdapter);
        hvacView.setOnEditSetPointHandler(setPointEditListener);
        hvacView.setOnOffsetChangedHandler(offsetChangeListener);
        return hvacView;
    }

    @Override
    public EntouchRequestBase buildRequest() {
        // The facility flags are always sent, and a pair's set points are added only when its flag
        // is false. Offsets go as the single default when the all-day flag is set and as the
        // per-day array otherwise. For example, useDefaultOpenOffset true with defaultOpenOffset
        // 15 sends 15 for open and ignores openOffsets.
        AdvancedHvacScheduleRequest.Update request = new AdvancedHvacScheduleRequest.Update(getMiwiAddress());
        // Passes the same facility scale used when converting the loaded set points.
        request.setTemperature(getFacilityTempScale());
        request.setFacilityOccupancySetPoint(useFacilityOccupiedSetPoints);
        if (!useFacilityOccupiedSetPoints) {
            request.setOccupiedCoolSetPoint(occupiedCoolSetPoint);
            request.setOccupiedHeatSetPoint(occupiedHeatSetPoint);
        }
        request.setFacilityVacantSetPoint(useFacilityVacantSetPoints);
        if (!useFacilityVacantSetPoints) {
            request.setVacantCoolSetPoint(vacantCoolSetPoint);
            request.setVacantHeatSetPoint(vacantHeatSetPoint);
        }
        if (useDefaultOpenOffset) {
            request.setOpenOffsets(defaultOpenOffset);
        } else {
            request.setOpenOffsets(openOffsets);
        }
        if (useDefaultCloseOffset) {
            request.setCloseOffsets(defaultCloseOffset);
        } else {
            request.setCloseOffsets(closeOffsets);
        }
        return request;
    }

    @Override
    public boolean hasUnsavedChanges() {
        // Without a baseline, before any load or restore, nothing counts as changed; a failed hash
        // also reports no changes.
        if (savedHash == null) {
            return false;
        } else {
            String hash = computeHash();
            if (hash != null) {
                return !hash.equals(savedHash);
            } else {
                return false;
            }
        }
    }

    @Override
    public String sendSchedule() {
        return null;
    }

    @Override
    protected int[] getSetPointsForMode(DayOfWeek day, int mode) {
        // The day argument is not used, since this schedule holds one pair per mode. Returns cool
        // then heat, the order showSetPointDialog hands to the picker. The Byte fields are unboxed
        // here, so they must be non-null.
        if (mode == VACANT) {
            return new int[] {vacantCoolSetPoint, vacantHeatSetPoint};
        } else {
            return new int[] {occupiedCoolSetPoint, occupiedHeatSetPoint};
        }
    }

    @Override
    protected void applySetPointPick(DayOfWeek day, int mode, int coolingSetPoint, int heatingSetPoint) {
        // Picked ints are narrowed to byte before storing.
        byte cool = (byte)coolingSetPoint;
        byte heat = (byte)heatingSetPoint;
        // Storing through the setters also clears the matching use-facility flag, so picking
        // values takes that pair off the facility set points.
        if (mode == VACANT) {
            setVacantSetPoints(cool, heat);
        } else {
            setOccupiedSetPoints(cool, heat);
        }
        hvacView.refresh();
    }

    void setOccupiedSetPoints(byte occupiedCoolSetPoint, byte occupiedHeatSetPoint) {
        this.occupiedCoolSetPoint = occupiedCoolSetPoint;
        this.occupiedHeatSetPoint = occupiedHeatSetPoint;
        useFacilityOccupiedSetPoints = false;
    }

    void setVacantSetPoints(byte vacantCoolSetPoint, byte vacantHeatSetPoint) {
        this.vacantCoolSetPoint = vacantCoolSetPoint;
        this.vacantHeatSetPoint = vacantHeatSetPoint;
        useFacilityVacantSetPoints = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh start, or a restore saved before the first load finished, loads from the
        // database. Otherwise a restore reads the bundle instead, and no loader is started, so the
        // restored edits are not overwritten.
        if (savedInstanceState == null || savedInstanceState.getString("SavedHash") == null) {
            getLoaderManager().initLoader(0, null, scheduleLoaderCallbacks);
        } else {
            // The restored hash stays the baseline, so edits made before recreation still count as
            // unsaved.
            savedHash = savedInstanceState.getString("SavedHash");
            useFacilityVacantSetPoints = savedInstanceState.getBoolean("useFacilityVacantSetPoints");
            useFacilityOccupiedSetPoints = savedInstanceState.getBoolean("useFacilityOccupiedSetPoints");
            // A restored -128 is the null marker written by onSaveInstanceState.
            occupiedCoolSetPoint = savedInstanceState.getByte("occupiedCoolSetPoint");
            if (occupiedCoolSetPoint == -128) {
                occupiedCoolSetPoint = null;
            }
            occupiedHeatSetPoint = savedInstanceState.getByte("occupiedHeatSetPoint");
            if (occupiedHeatSetPoint == -128) {
                occupiedHeatSetPoint = null;
            }
            vacantCoolSetPoint = savedInstanceState.getByte("vacantCoolSetPoint");
            if (vacantCoolSetPoint == -128) {
                vacantCoolSetPoint = null;
            }
            vacantHeatSetPoint = savedInstanceState.getByte("vacantHeatSetPoint");
            if (vacantHeatSetPoint == -128) {
                vacantHeatSetPoint = null;
            }
            useDefaultOpenOffset = savedInstanceState.getBoolean("useDefaultOpenOffset");
            useDefaultCloseOffset = savedInstanceState.getBoolean("useDefaultCloseOffset");
            defaultCloseOffset = savedInstanceState.getShort("defaultCloseOffset");
            defaultOpenOffset = savedInstanceState.getShort("defaultOpenOffset");
            openOffsets = savedInstanceState.getShortArray("openOffsets");
            closeOffsets = savedInstanceState.getShortArray("closeOffsets");
            hvacView.refresh();
        }
    }

    @Override
    public void onOffsetPicked(int offset, Bundle extras) {
        // IsClose and DAY are the values showOffsetPicker put into the picker's arguments.
        boolean isClose = extras.getBoolean("IsClose");
        int day = extras.getInt("DAY");
        // Day -1 comes from the clear callbacks and sets the matching default offset.
        if (day == -1) {
            // Narrowed to short, so picks outside the short range wrap.
            short shortOffset = (short)offset;
            if (isClose) {
                defaultCloseOffset = shortOffset;
            } else {
                defaultOpenOffset = shortOffset;
            }
        } else {
            // Any other day indexes the seven-entry arrays and must be 0..6. The all-day flags are
            // not changed: picking 20 for close day 2 sets closeOffsets[2] to 20, but it is only
            // sent while useDefaultCloseOffset is false.
            if (isClose) {
                closeOffsets[day] = (short)offset;
            } else {
                openOffsets[day] = (short)offset;
            }
        }
        hvacView.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built-in fallbacks, each replaced by any byte the arguments hold under the matching
        // DEFAULT_ key; onLoadFinished falls back to them for missing set points.
        defaultOccupiedCoolSetPoint = 78;
        defaultOccupiedHeatSetPoint = 72;
        defaultVacantCoolSetPoint = 85;
        defaultVacantHeatSetPoint = 62;
        Bundle bundle = getArguments();
        if (bundle != null) {
            defaultOccupiedHeatSetPoint = bundle.getByte("DEFAULT_OCCUPIED_HEAT_SET_POINT", defaultOccupiedHeatSetPoint);
            defaultOccupiedCoolSetPoint = bundle.getByte("DEFAULT_OCCUPIED_COOL_SET_POINT", defaultOccupiedCoolSetPoint);
            defaultVacantHeatSetPoint = bundle.getByte("DEFAULT_VACANT_HEAT_SET_POINT", defaultVacantHeatSetPoint);
            defaultVacantCoolSetPoint = bundle.getByte("DEFAULT_VACANT_COOL_SET_POINT", defaultVacantCoolSetPoint);
        }
    }
}
