/*
 * Base for the HVAC schedule editors. It reads the facility and zone temperature scales from the
 * arguments and adds an always-shown Save action that forwards to the hosting activity. It also
 * runs a set-point picker dialog: subclasses supply the current cool and heat pair for a mode
 * through getSetPointsForMode and receive the picked pair through applySetPointPick.
 */
package com.tortetra.EntouchMobile.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.tortetra.mobile.R;

import dialog.SetPointPickerDialog;
import model.TemperatureUnit;
import app.common.DayOfWeek;

public abstract class HvacScheduleBaseFragment extends BaseEditScheduleFragment {

    public interface OnSaveListener {
        void onSave();
    }

    protected abstract int[] getSetPointsForMode(DayOfWeek day, int mode);
    protected abstract void applySetPointPick(DayOfWeek day, int mode, int coolingSetPoint, int heatingSetPoint);

    /**
     * Mode codes passed to showSetPointDialog and back to both subclass hooks.
     */
    public static final int VACANT = 0;
    public static final int OCCUPIED = 1;

    private TemperatureUnit facilityTempScale;
    private TemperatureUnit zoneTempScale;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Save item appears only when the fragment is embedded, not when it is shown as a
        // dialog.
        if(!getShowsDialog()) {
            setHasOptionsMenu(true);
        }
    }

    public TemperatureUnit getFacilityTempScale() {
        return facilityTempScale;
    }

    /**
     * Index 0 of the subclass's pair is treated as cool and index 1 as heat, and the picker shows
     * them in the facility scale. The listener hands the captured day and mode back together with
     * the picked pair.
     */
    protected void showSetPointDialog(int mode) {
        final DayOfWeek day = getCurrentDay();
        int[] setPoints = getSetPointsForMode(day, mode);
        SetPointPickerDialog.SetPointListener listener = new SetPointPickerDialog.SetPointListener() {
            @Override
            public void onSetPointsSelected(int cool, int heat) {
                applySetPointPick(day, mode, cool, heat);
            }
        };
        SetPointPickerDialog setPointPicker = new SetPointPickerDialog(getActivity(), setPoints[0], setPoints[1], getFacilityTempScale(), listener);
        setPointPicker.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments must be non-null here; a missing scale falls back to TemperatureUnit.F.
        facilityTempScale = (TemperatureUnit) bundle.getSerializable("Facility_Temp_Scale");
        if (facilityTempScale == null) {
            facilityTempScale = TemperatureUnit.F;
        }
        zoneTempScale = (TemperatureUnit) bundle.getSerializable("ZONE_Temp_Scale");
        if (zoneTempScale == null) {
            zoneTempScale = TemperatureUnit.F;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem saveItem = menu.add(R.string.save);
        saveItem.setIcon(android.R.drawable.ic_menu_save);
        saveItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ((OnSaveListener)(HvacScheduleBaseFragment.this.getActivity())).onSave();
                return true;
            }
        });
        ((android.support.v4.internal.view.SupportMenuItem) saveItem).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
}
