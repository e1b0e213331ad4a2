/*
 * Shows a thermostat zone's live status: current temperature, heat and cool set points, HVAC
 * activity, keypad lock and occupancy. Each public setter stores one value and then calls
 * refreshViews, which rewrites every widget from the full set of fields, so callers may set values
 * in any order. Values set while no view exists are kept and drawn when onActivityCreated runs its
 * own refresh. Temperatures are held as bytes and formatted through temperatureScale with
 * temperatureUnit.
 */
package com.tortetra.EntouchMobile.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetra.mobile.R;

import model.HvacMode;
import model.KeypadLock;
import model.Occupancy;
import model.SystemMode;
import model.TemperatureUnit;

public class ZoneStatusFragment extends Fragment {

    /**
     * These defaults are what the first refresh draws until callers supply real values.
     */
    private Occupancy occupancyStatus = Occupancy.Occupied;
    private SystemMode systemMode = SystemMode.Auto;
    private HvacMode hvacMode = HvacMode.Cooling;
    private KeypadLock lockState = KeypadLock.Locked;
    private TemperatureUnit temperatureUnit = TemperatureUnit.F;
    /**
     * temperatureScale is the receiver of convertAndFormat and temperatureUnit its unit argument;
     * within this class only resetTemperatureScale writes temperatureScale.
     */
    private TemperatureUnit temperatureScale = TemperatureUnit.F;
    /**
     * Signed bytes, so each temperature held here lies between -128 and 127.
     */
    private byte currentTemp = 71;
    private byte heatSetPoint = 65;
    private byte coolSetPoint = 65;
    private boolean gatewayConnected = false;

    public void setTemperatureUnit(TemperatureUnit unit)
    {
        temperatureUnit = unit;
        refreshViews();
    }

    public void setHeatSetPoint(byte heatSetPoint)
    {
        this.heatSetPoint = heatSetPoint;
        refreshViews();
    }

    public void setSystemMode(SystemMode systemMode)
    {
        this.systemMode = systemMode;
        refreshViews();
    }

    public void setHvacMode(HvacMode hvacMode)
    {
        this.hvacMode = hvacMode;
        refreshViews();
    }

    public void setGatewayConnected(boolean gatewayConnected)
    {
        this.gatewayConnected = gatewayConnected;
        refreshViews();
    }

    public void setLockState(KeypadLock lockState)
    {
        this.lockState = lockState;
        refreshViews();
    }

    public void setOccupancyStatus(Occupancy occupancyStatus)
    {
        this.occupancyStatus = occupancyStatus;
        refreshViews();
    }

    /**
     * Resets the display scale to Fahrenheit; the given scale is not used.
     */
    public void resetTemperatureScale(TemperatureUnit scale) {
        temperatureScale = TemperatureUnit.F;
        refreshViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Draws any values set before the view existed, since every earlier refreshViews call
        // returned early.
        refreshViews();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_zone_status, container, false);
    }

    public void setCoolSetPoint(byte coolSetPoint)
    {
        this.coolSetPoint = coolSetPoint;
        refreshViews();
    }

    public void setCurrentTemp(byte currentTemp)
    {
        this.currentTemp = currentTemp;
        refreshViews();
    }

    /**
     * Looks up every widget on each call and sets all of them from the current fields, so one
     * changed value never leaves another widget stale.
     */
    private void refreshViews()
    {
        View view = this.getView();
        // Setters can run before onCreateView or after the view is destroyed; the values stay in
        // the fields and are drawn on a later refresh.
        if(view == null)
            return;

        Resources context = this.getResources();

        TextView currentTempText = (TextView) view.findViewById(R.id.zone_details_txt_current_temp);

        ImageView hvacStatusIcon = (ImageView) view.findViewById(R.id.zone_details_img_hvac_status);
        ImageView occupancyIcon = (ImageView) view.findViewById(R.id.zone_details_img_occupancy_status);
        ImageView lockIcon = (ImageView) view.findViewById(R.id.zone_details_img_lock_status);

        TextView hvacStatusText = (TextView) view.findViewById(R.id.zone_details_txt_hvac_status);
        TextView occupancyText = (TextView) view.findViewById(R.id.zone_details_txt_occupancy_status);
        TextView lockText = (TextView) view.findViewById(R.id.zone_details_txt_lock_status);

        TextView coolSetLabel = (TextView) view.findViewById(R.id.zone_details_txt_cool_label);
        TextView heatSetLabel = (TextView) view.findViewById(R.id.zone_details_txt_heat_label);
        TextView coolSetPointText = (TextView) view.findViewById(R.id.zone_details_txt_cool_value);
        TextView heatSetPointText = (TextView) view.findViewById(R.id.zone_details_txt_heat_value);

        // INVISIBLE rather than GONE keeps the set-point rows' space, so the layout does not shift
        // as the system mode changes; each row follows its own test on systemMode.
        coolSetLabel.setVisibility(systemMode.isCoolingActive() ? View.VISIBLE : View.INVISIBLE);
        coolSetPointText.setVisibility(systemMode.isCoolingActive() ? View.VISIBLE : View.INVISIBLE);
        heatSetLabel.setVisibility(systemMode.isHeatingActive() ? View.VISIBLE : View.INVISIBLE);
        heatSetPointText.setVisibility(systemMode.isHeatingActive() ? View.VISIBLE : View.INVISIBLE);

        // While a gateway is connected its icon and label replace the HVAC display; hvacMode is
        // still stored and shows again once gatewayConnected is false.
        if(gatewayConnected)
        {
            hvacStatusIcon.setImageDrawable(context.getDrawable(R.drawable.ic_gateway));
            hvacStatusText.setText("Gateway");
        }
        else
        {
            hvacStatusIcon.setImageDrawable(context.getDrawable(ZoneStatusFragment.getHvacModeIcon(hvacMode)));
            hvacStatusText.setText(hvacMode.getLabelResId());
        }

        lockIcon.setImageDrawable(context.getDrawable(ZoneStatusFragment.getLockIcon(lockState)));
        // Lock and occupancy labels come from the enums' toString, while the HVAC label uses the
        // mode's string resource.
        lockText.setText(lockState.toString());

        occupancyIcon.setImageDrawable(context.getDrawable(ZoneStatusFragment.getOccupancyIcon(occupancyStatus)));
        occupancyText.setText(occupancyStatus.toString());

        // All three readings share temperatureScale and temperatureUnit, so changing the unit
        // redraws every temperature consistently.
        coolSetPointText.setText(temperatureScale.convertAndFormat(temperatureUnit, coolSetPoint));
        heatSetPointText.setText(temperatureScale.convertAndFormat(temperatureUnit, heatSetPoint));
        currentTempText.setText(temperatureScale.convertAndFormat(temperatureUnit, currentTemp));
    }

    /**
     * Cooling and Heating have their own drawables and every other mode gets the idle icon; a null
     * mode throws NullPointerException at the switch.
     */
    private static int getHvacModeIcon(HvacMode mode)
    {
        switch(mode)
        {
            case Cooling:
                return R.drawable.ic_cooling;
            case Heating:
                return R.drawable.ic_heating;
            default:
                return R.drawable.ic_idle;
        }
    }

    /**
     * Only Unlocked gets the open-lock icon; any other state shows the closed lock.
     */
    private static int getLockIcon(KeypadLock lockState)
    {
        switch(lockState)
        {
            case Unlocked:
                return R.drawable.ic_unlock;
            default:
                return R.drawable.ic_lock;
        }
    }

    /**
     * Only Occupied gets the occupied icon; any other status shows the vacant one.
     */
    private static int getOccupancyIcon(Occupancy occupancyStatus)
    {
        switch (occupancyStatus)
        {
            case Occupied:
                return R.drawable.ic_occupied;
            default:
                return R.drawable.ic_vacant;
        }
    }
}
