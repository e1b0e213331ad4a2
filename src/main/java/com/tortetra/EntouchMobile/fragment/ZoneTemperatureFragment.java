/*
 * Lets a user view and edit a zone's heat and cool set points with two linked sliders, plus an
 * occupied override and its duration. setDisplayContext must come before setZoneSettings, because
 * setZoneSettings converts stored values into displayScale and refreshView reads featureFlags.
 * Slider moves reach coolSetPointValue and heatSetPointValue through setPointListener;
 * hasPendingChanges and applyChanges compare them with the stored zone values and write only what
 * differs into a ZoneRequest.Update. The occupancy and both working values survive recreation
 * through onSaveInstanceState and onActivityCreated.
 */
package com.tortetra.EntouchMobile.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapters.EnumSpinnerAdapter;
import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.tortetra.EntouchMobile.business.ZoneSettings;
import com.tortetra.mobile.R;
import model.DimmerHoldDuration;
import model.FacilityRole;
import model.AdjustmentOption;
import model.Occupancy;
import model.SetPointMode;
import model.SystemMode;
import model.TemperatureUnit;
import widget.DualSeekBarController;

/**
 * We use this fragment to make changes to the heat and cool set points for a zone.
 */
public class ZoneTemperatureFragment extends Fragment {

    /**
     * Stored zone values; null until setZoneSettings, and while null hasPendingChanges returns
     * false and applyChanges does nothing.
     */
    private ZoneSettings zoneSettings;
    private TemperatureUnit displayScale;
    private TextView heatTitle;
    private TextView heatValue;
    private SeekBar heatSlider;
    private TextView coolTitle;
    private TextView coolValue;
    private SeekBar coolSlider;
    private FacilityRole featureFlags;

    private DualSeekBarController setPointController;
    /**
     * Occupancy this page tracks: starts as zoneSettings.holdType and becomes Occupied when the
     * user confirms the switch; comparing it with holdType detects an override.
     */
    private Occupancy occupancyStatus;
    /**
     * Working set points in displayScale units, edited through the sliders and saved across
     * recreation.
     */
    private int coolSetPointValue;
    private int heatSetPointValue;

    private ImageButton switchToOccupiedButton;

    private ImageButton overrideHelpButton;
    private Spinner overrideDurationSpinner;
    private TextView overrideDurationLabel;
    private DimmerHoldDuration overrideDuration;

    /**
     * Administrators pass, as do users holding both EDIT_SCHEDULES and OVERRIDE_SETPOINTS;
     * OVERRIDE_SETPOINTS alone fails, so such users send set points without a duration.
     */
    private boolean canAdjustSetPoints()
    {
        return featureFlags.hasRole(FacilityRole.ADMINISTRATOR) || (featureFlags.hasRole(FacilityRole.EDIT_SCHEDULES) && featureFlags.hasRole(FacilityRole.OVERRIDE_SETPOINTS));
    }

    /**
     * Returns early before onCreateView has bound the views, and leaves the controls untouched
     * while the zone is held vacant and not yet switched, so the hidden state set by refreshView
     * stays.
     */
    public void updateModeVisibility(SystemMode systemMode)
    {
        if(heatTitle == null)
            return;

        if(zoneSettings.holdType == Occupancy.Vacant && occupancyStatus != Occupancy.Occupied)
        {
            return;
        }

        if (systemMode == null) systemMode = SystemMode.Off;
        setCoolControlsVisible(systemMode.isCoolingActive());
        setHeatControlsVisible(systemMode.isHeatingActive());
    }

    private void setCoolControlsVisible(boolean visible) {
        // INVISIBLE keeps each control's space so the layout does not jump when a mode hides one
        // side.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        coolTitle.setVisibility(visibility);
        coolValue.setVisibility(visibility);
        coolSlider.setVisibility(visibility);
    }
    private void setHeatControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        heatTitle.setVisibility(visibility);
        heatValue.setVisibility(visibility);
        heatSlider.setVisibility(visibility);
    }


    /**
     * coolChanged chooses which working value takes the new reading, and the matching value label
     * is redrawn in displayScale; the null check covers label fields not yet assigned.
     */
    private DualSeekBarController.RangeListener setPointListener = new DualSeekBarController.RangeListener() {
        @Override
        public void onRangeChanged(boolean coolChanged, int value)
        {
            if(coolChanged)
                coolSetPointValue = value;
            else
                heatSetPointValue = value;

            TextView title = coolChanged ? coolValue : heatValue;
            if(title != null)
                title.setText(displayScale.format(value));
        }
    };

    private void updateOverrideControls()
    {
        if (zoneSettings == null) {
            return;
        }

        // Override controls show only when the zone was held vacant, the user has switched it to
        // occupied, and the user passes the same role test as canAdjustSetPoints; e.g. holdType
        // Vacant, occupancyStatus Occupied and ADMINISTRATOR gives false, so they become VISIBLE.
        boolean hideOverrideControls =
                zoneSettings.holdType != Occupancy.Vacant ||
                        occupancyStatus != Occupancy.Occupied ||
                        !(featureFlags.hasRole(FacilityRole.ADMINISTRATOR) ||
                                featureFlags.hasRole(FacilityRole.EDIT_SCHEDULES) && featureFlags.hasRole(FacilityRole.OVERRIDE_SETPOINTS));
        // GONE removes the controls from the layout instead of leaving empty space.
        int visibility = hideOverrideControls ? View.GONE : View.VISIBLE;
        overrideHelpButton.setVisibility(visibility);
        overrideDurationSpinner.setVisibility(visibility);
        overrideDurationLabel.setVisibility(visibility);
    }

    /**
     * Loads the controller from zoneSettings: startHour and endHour are the cool and heat values,
     * converted with the unit held in heatingMode into displayScale.
     */
    private void updateSetPointController() {
        updateModeVisibility(zoneSettings.coolingMode);

        int sliderMin;
        int sliderMax;
        int coolSet;
        int coolMin;

        TemperatureUnit set = zoneSettings.heatingMode;
        int startHour = set.convert(displayScale, zoneSettings.startHour);
        int endHour = set.convert(displayScale, zoneSettings.endHour);
        // Bounds are read only for a non-administrator with OVERRIDE_SETPOINTS but not
        // EDIT_SCHEDULES on a sensor that is not unlocked; everyone else gets -1 for all four.
        boolean globalSetPoint = !zoneSettings.sensorType.isUnlocked() && !featureFlags.hasRole(FacilityRole.ADMINISTRATOR) && featureFlags.hasRole(FacilityRole.OVERRIDE_SETPOINTS) && !featureFlags.hasRole(FacilityRole.EDIT_SCHEDULES);

        if (globalSetPoint) {
            sliderMin = set.convert(displayScale, zoneSettings.endMinute);
            sliderMax = set.convert(displayScale, zoneSettings.minValue);
            // Under UseSetPoints coolSet and coolMin are -1 while the other two bounds still come
            // from zoneSettings.
            coolSet = zoneSettings.alarmType == SetPointMode.UseSetPoints ? -1 : set.convert(displayScale, zoneSettings.startMinute);
            coolMin = zoneSettings.alarmType == SetPointMode.UseSetPoints ? -1 : set.convert(displayScale, zoneSettings.maxValue);

            // Absolute adjustment pins the sliders at the gap between the converted values, e.g.
            // cool 74 and heat 68 give a pivot of 6; the pending pivot is mode minus fanSpeed
            // without conversion.
            if (zoneSettings.layout == AdjustmentOption.Absolute) {
                setPointController.setPinned(true);
                setPointController.setPivot(startHour - endHour);
                setPointController.setPendingPivot(zoneSettings.mode - zoneSettings.fanSpeed);
            }
        } else {
            sliderMin = sliderMax = coolSet = coolMin = -1;
        }

        // Argument order is sliderMax, coolMin, coolSet, sliderMin, then the cool and heat values,
        // with -1 in any slot left unset above.
        setPointController.setRange(sliderMax, coolMin, coolSet, sliderMin, startHour, endHour);
    }

    /**
     * Does nothing without a view; onActivityCreated calls it again once the view exists.
     */
    private void refreshView()
    {
        if(this.getView() == null)
            return;

        // Editing needs ADMINISTRATOR or OVERRIDE_SETPOINTS; other users get disabled sliders
        // showing the working values and no override controls.
        if(featureFlags.hasAnyRole(FacilityRole.ADMINISTRATOR, FacilityRole.OVERRIDE_SETPOINTS))
        {
            heatSlider.setEnabled(true);
            coolSlider.setEnabled(true);

            setPointController = new DualSeekBarController(displayScale, 2, coolSlider, heatSlider);
            setPointController.setListener(setPointListener);

            // While the zone is held vacant and not yet switched, the sliders are hidden and only
            // the switch button is offered; confirming it loads the sliders.
            if (zoneSettings.holdType == Occupancy.Vacant && occupancyStatus != Occupancy.Occupied) {
                setCoolControlsVisible(false);
                setHeatControlsVisible(false);
                switchToOccupiedButton.setVisibility(View.VISIBLE);
            } else {
                switchToOccupiedButton.setVisibility(View.GONE);
                updateSetPointController();
            }

            updateOverrideControls();
            // Selects the item equal to overrideDuration without animation; if none matches the
            // selection is left as it was.
            Adapter adapter = overrideDurationSpinner.getAdapter();
            for (int i=0; i < adapter.getCount(); i++) {
                if ((DimmerHoldDuration)adapter.getItem(i) == overrideDuration) {
                    overrideDurationSpinner.setSelection(i, false);
                    break;
                }
            }
        }
        else
        {
            heatSlider.setEnabled(false);
            coolSlider.setEnabled(false);
            switchToOccupiedButton.setVisibility(View.GONE);

            overrideHelpButton.setVisibility(View.GONE);
            overrideDurationSpinner.setVisibility(View.GONE);
            overrideDurationLabel.setVisibility(View.GONE);

            // Read-only view: the sliders show the stored values (already in displayScale) offset
            // by the scale's lower limit, since SeekBar progress starts at 0.
            int coolDisplay = coolSetPointValue;
            int heatDisplay = heatSetPointValue;

            coolSlider.setProgress(coolDisplay - displayScale.getSetPointLimits()[0]);
            heatSlider.setProgress(heatDisplay - displayScale.getRangeLimits()[0]);
            coolValue.setText(displayScale.format(coolDisplay));
            heatValue.setText(displayScale.format(heatDisplay));
        }
    }

    /**
     * On OK only local state changes: occupancyStatus becomes Occupied, so updateModeVisibility no
     * longer returns early and the sliders reappear, the override controls are re-evaluated and
     * the button hides; nothing is sent until applyChanges.
     */
    private View.OnClickListener switchToOccupiedListener = new View.OnClickListener() {
        @Override
        final public void onClick(final View button)
        {
            new AlertDialog.Builder(ZoneTemperatureFragment.this.getActivity())
                .setTitle(R.string.switch_to_occupied_title)
                .setMessage(R.string.switch_to_occupied_message)
                .setNegativeButton(R.string.bttn_cancel, null)
                .setPositiveButton(R.string.bttn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Change the occupancy to Occupied and set now
                        occupancyStatus = Occupancy.Occupied;
                        updateSetPointController();
                        updateOverrideControls();
                        button.setVisibility(View.GONE);
                    }
                }).show();
        }
    };

    private View.OnClickListener overrideHelpListener = new View.OnClickListener() {
        @Override
        final public void onClick(final View button)
        {
            new AlertDialog.Builder(ZoneTemperatureFragment.this.getActivity())
                .setNeutralButton(R.string.bttn_ok, null)
                .setMessage(R.string.override_duration_help)
                .show();
        }
    };

    private AdapterView.OnItemSelectedListener overrideDurationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
        {
            // Keeps overrideDuration in step with the spinner, including the selection refreshView
            // sets, so applyChanges sends what is shown.
            overrideDuration = (DimmerHoldDuration)adapterView.getItemAtPosition(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {
        }
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Keys must match the ones read back in onActivityCreated.
        savedInstanceState.putSerializable("Occupancy_Status", occupancyStatus);
        savedInstanceState.putInt("Heat_Set_Point", heatSetPointValue);
        savedInstanceState.putInt("Cool_Set_Point", coolSetPointValue);
    }

    /**
     * Follows the same decisions as applyChanges: false while unset or vacant, true after a
     * confirmed switch from a vacant hold, otherwise true when a working value differs from the
     * stored one; e.g. a cool slider moved from 74 to 72 gives 72 != 74, so true.
     */
    public boolean hasPendingChanges() {
        if(zoneSettings == null)
            return false; //There is no update to send

        if(occupancyStatus == Occupancy.Vacant)
            return false;

        if(zoneSettings.holdType == Occupancy.Vacant && occupancyStatus == Occupancy.Occupied)
            return true;

        int cool = TemperatureUnit.F.convert(displayScale, zoneSettings.startHour);
        int heat = TemperatureUnit.F.convert(displayScale, zoneSettings.endHour);
        return coolSetPointValue != cool || heatSetPointValue != heat;
    }

    public void setDisplayContext(TemperatureUnit displayScale, FacilityRole featureFlags)
    {
        this.displayScale = displayScale;
        this.featureFlags = featureFlags;
    }

    public void setZoneSettings(ZoneSettings zoneSettings)
    {
        this.zoneSettings = zoneSettings;
        // Working values start equal to the stored ones converted from F, so hasPendingChanges
        // stays false until a slider moves or occupancy is switched.
        coolSetPointValue = TemperatureUnit.F.convert(displayScale, zoneSettings.startHour);
        heatSetPointValue = TemperatureUnit.F.convert(displayScale, this.zoneSettings.endHour);
        occupancyStatus = this.zoneSettings.holdType;
        // The initial override duration is derived from the zone's unitSystem.
        overrideDuration = DimmerHoldDuration.fromSchedule(this.zoneSettings.unitSystem);
        refreshView();
    }

    /**
     * Fills the request builder with only what changed; nothing is written while settings are
     * unset or the page tracks Vacant.
     */
    public void applyChanges(ZoneRequest.Update requestBuilder) {
        if(this.zoneSettings == null)
            return;

        if(occupancyStatus == Occupancy.Vacant)
            return; //Nothing to change

        boolean coolChanged;
        boolean heatChanged;

        // A confirmed switch from a vacant hold sends both set points even if unchanged, and the
        // duration only for users passing canAdjustSetPoints.
        if(zoneSettings.holdType == Occupancy.Vacant && occupancyStatus == Occupancy.Occupied)
        {
            //The zone has explicitly changed to occupied
            coolChanged = true;
            heatChanged = true;
            if (canAdjustSetPoints()) {
                requestBuilder.setEventDuration(overrideDuration);
            }
        }
        else
        {
            TemperatureUnit set = TemperatureUnit.F;
            int cool = set.convert(displayScale, zoneSettings.startHour);
            int heat = set.convert(displayScale, zoneSettings.endHour);

            coolChanged = coolSetPointValue != cool;
            heatChanged = heatSetPointValue != heat;
        }

        // The scale is set whenever a set point is sent, so the values travel with the unit they
        // are expressed in.
        if(coolChanged || heatChanged)
            requestBuilder.setTempScale(displayScale);
        if(coolChanged)
            requestBuilder.setCoolSet(coolSetPointValue);
        if(heatChanged)
            requestBuilder.setHeatSet(heatSetPointValue);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation the saved values win; otherwise occupancy restarts from the hold type,
        // which needs setZoneSettings to have run first.
        if(savedInstanceState != null)
        {
            occupancyStatus = (Occupancy)savedInstanceState.getSerializable("Occupancy_Status");
            heatSetPointValue =  savedInstanceState.getInt("Heat_Set_Point");
            coolSetPointValue =  savedInstanceState.getInt("Cool_Set_Point");
        }
        else
        {
            //Save the current occupancy status that this page is tracking
            occupancyStatus = zoneSettings.holdType;
        }
        refreshView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Binds widgets and listeners once per view; the sliders start disabled until refreshView
        // checks the roles.
        View result = inflater.inflate(R.layout.fragment_zone_setting_temp, container, false);

        heatSlider = (SeekBar)result.findViewById(R.id.fragment_skb_heat_temp);
        heatTitle = (TextView)result.findViewById(R.id.fragment_txt_heat_slider_title);
        heatValue = (TextView)result.findViewById(R.id.fragment_txt_heat_slider_value);

        coolSlider = (SeekBar)result.findViewById(R.id.fragment_skb_cool_temp);
        coolTitle = (TextView)result.findViewById(R.id.fragment_txt_cool_slider_title);
        coolValue = (TextView)result.findViewById(R.id.fragment_txt_cool_slider_value);

        switchToOccupiedButton = (ImageButton)result.findViewById(R.id.fragment_ibn_switch_to_occupied);
        switchToOccupiedButton.setOnClickListener(switchToOccupiedListener);

        overrideHelpButton = (ImageButton)result.findViewById(R.id.fragment_override_duration_help_set_point);
        overrideHelpButton.setOnClickListener(overrideHelpListener);
        overrideDurationLabel = (TextView)result.findViewById(R.id.fragment_override_duration_label);
        overrideDurationSpinner = (Spinner)result.findViewById(R.id.fragment_override_duration_spinner);
        // Only these three durations are offered, and their order sets the positions refreshView
        // searches when restoring overrideDuration.
        DimmerHoldDuration[] holdValues = new DimmerHoldDuration[] {
                DimmerHoldDuration.NextScheduleBoundary,
                DimmerHoldDuration.Hold1Hour,
                DimmerHoldDuration.Hold2Hours
        };

        overrideDurationSpinner.setAdapter(new EnumSpinnerAdapter(this.getActivity(), holdValues));
        overrideDurationSpinner.setOnItemSelectedListener(overrideDurationListener);

        heatSlider.setEnabled(false);
        coolSlider.setEnabled(false);

        return result;
    }
}
