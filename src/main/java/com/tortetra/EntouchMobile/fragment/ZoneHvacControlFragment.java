/*
 * Shows a zone's HVAC settings as six spinners and tracks the user's edits against the settings
 * that were loaded. loadSettings stores a ZoneSettings as the baseline, copies its values into
 * working fields and pushes them into the spinners through updateViews. The spinner listeners
 * write each pick back into those fields. hasUnsavedChanges and fillUpdate then compare the fields
 * with the baseline. The working fields survive recreation through onSaveInstanceState and
 * onActivityCreated, but the baseline does not, so it stays null until loadSettings runs again.
 */
package com.tortetra.EntouchMobile.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.tortetra.EntouchMobile.business.ZoneSettings;
import com.tortetra.mobile.R;

import app.adapters.EnumSpinnerAdapter;

import model.EnergyManagementMode;
import model.FacilityRole;
import model.FanCirculationTime;
import model.FanMode;
import model.SystemMode;
import model.OutputSlot;
import model.TemperatureUnit;

public class ZoneHvacControlFragment extends Fragment {
	/**
	 * Baseline as loaded; the working fields below are compared against it, and fillUpdate reads
	 * it without a null check, so loadSettings must run first.
	 */
	private ZoneSettings zoneSettings;
	/**
	 * Read by updateViews without a null check, so setPermissions must be called before the view
	 * is refreshed.
	 */
	private FacilityRole permissions;
	
	/**
	 * Working copies of the settings, changed by the spinner listeners and by loadSettings, and
	 * saved in the instance-state bundle.
	 */
	private SystemMode hvacMode;
	private FanMode fanMode;
	private EnergyManagementMode energyMode;
	private boolean smartRecoveryEnabled;
	private OutputSlot sequencerMode;
	private FanCirculationTime fanCirculationTime;
	
	private Spinner hvacModeSpinner;
	private Spinner fanModeSpinner;
	private Spinner emsModeSpinner;
	private Spinner fanCirculationSpinner;
	private Spinner sequencerModeSpinner;
	private Spinner smartRecoverySpinner;

	/**
	 * Besides storing the pick, this forwards it to the hosting activity, which is cast to
	 * HvacModeListener, so a host that does not implement it fails with ClassCastException; the
	 * null check covers a detached fragment.
	 */
	private AdapterView.OnItemSelectedListener hvacModeListener = new AdapterView.OnItemSelectedListener(){
		@Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			SystemMode selectedHvacSetting = (SystemMode) adapterView.getItemAtPosition(i);
			HvacModeListener parent = (HvacModeListener) getActivity();
			if(parent != null)
                parent.onHvacModeSelected(selectedHvacSetting);

			hvacMode = selectedHvacSetting;
		}
		@Override public void onNothingSelected(AdapterView<?> adapterView) { }
	};

    public static interface HvacModeListener {
        public void onHvacModeSelected(SystemMode hvacSetting);
    }

    /**
     * A fan-mode change must refresh visibility, because the circulation-time section is shown
     * only while the mode is Circulate.
     */
    private AdapterView.OnItemSelectedListener fanModeListener = new AdapterView.OnItemSelectedListener(){
		@Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			fanMode = (FanMode) adapterView.getItemAtPosition(i);
			updateFanCirculationVisibility();
		}
		@Override public void onNothingSelected(AdapterView<?> adapterView) { }
	};

	private AdapterView.OnItemSelectedListener energyModeListener = new AdapterView.OnItemSelectedListener(){
		@Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			energyMode = (EnergyManagementMode) adapterView.getItemAtPosition(i);
            updateFanCirculationVisibility();
		}
		@Override public void onNothingSelected(AdapterView<?> adapterView) { }
	};

	private AdapterView.OnItemSelectedListener fanCirculationListener = new AdapterView.OnItemSelectedListener(){
		@Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			fanCirculationTime = (FanCirculationTime)adapterView.getItemAtPosition(i);
		}
		@Override public void onNothingSelected(AdapterView<?> adapterView) { }
	};
	
	private AdapterView.OnItemSelectedListener sequencerModeListener = new AdapterView.OnItemSelectedListener(){
		@Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			sequencerMode = (OutputSlot)adapterView.getItemAtPosition(i);
		}
		@Override public void onNothingSelected(AdapterView<?> adapterView) { }
	};
	
	/**
	 * Wraps the smart-recovery boolean in an enum so that EnumSpinnerAdapter and selectItem, which
	 * work on enum items, can show it as a spinner.
	 */
	private static enum SmartRecoveryState {
		Enabled(true), Disabled(false);
		
		public final boolean enabled;
		private SmartRecoveryState(boolean enabled){
			this.enabled = enabled;
		}
	}
	
	private AdapterView.OnItemSelectedListener smartRecoveryListener = new AdapterView.OnItemSelectedListener(){
		@Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			smartRecoveryEnabled = ((SmartRecoveryState)adapterView.getItemAtPosition(i)).enabled;
		}
		@Override public void onNothingSelected(AdapterView<?> adapterView) { }
	};
	
	/**
	 * Scans the adapter for the item by identity, which works because enum constants are single
	 * instances. If the item is null or not among the adapter's values, position 0 is selected, so
	 * a mode missing from selectableValues shows the first entry instead. Passing false to
	 * setSelection turns off the animation.
	 */
	private <X extends Enum<?>> void selectItem(Spinner spinner, X item){
		if(item != null) {
			Adapter adapter = spinner.getAdapter();
			for(int i=0; i < adapter.getCount(); i++){
				if(adapter.getItem(i) == item){
					spinner.setSelection(i, false);
					return;
				}
			}
		}
		spinner.setSelection(0, false);
	}
	
	/**
	 * Does nothing until the view exists. Spinners stay editable only for ADMINISTRATOR or MANAGER
	 * roles; other roles see the values read-only.
	 */
	private void updateViews(){
		View root = getView();
		if(root != null){
			boolean enableSettings = permissions.hasAnyRole(
					FacilityRole.ADMINISTRATOR, FacilityRole.MANAGER
			);
			hvacModeSpinner.setEnabled(enableSettings);
			fanModeSpinner.setEnabled(enableSettings);
			emsModeSpinner.setEnabled(enableSettings);
			fanCirculationSpinner.setEnabled(enableSettings);
			sequencerModeSpinner.setEnabled(enableSettings);
			smartRecoverySpinner.setEnabled(enableSettings);

			selectItem(hvacModeSpinner, hvacMode);
			selectItem(fanModeSpinner, fanMode);
			selectItem(emsModeSpinner, energyMode);
			selectItem(fanCirculationSpinner, fanCirculationTime);
			selectItem(sequencerModeSpinner, sequencerMode);

			// The boolean is mapped back to its enum constant because selectItem matches enum
			// items.
			SmartRecoveryState sr = smartRecoveryEnabled ?
					SmartRecoveryState.Enabled : SmartRecoveryState.Disabled;
			selectItem(smartRecoverySpinner, sr);

            // Run last so the circulation section matches the fan mode that was just restored.
            updateFanCirculationVisibility();
		}
	}

    /**
     * Calls getView() without a null check, so this may only run while the view exists, as it does
     * inside the listeners and updateViews.
     */
    private void updateFanCirculationVisibility() {
        int visibility = fanMode == FanMode.Circulate ?
                View.VISIBLE : View.GONE;

        View fanCirculationSection = getView().findViewById(R.id.fragment_spn_fan_circulation_section);
        fanCirculationSection.setVisibility(visibility);
    }

    @Override
	public void onSaveInstanceState(Bundle state){
    	super.onSaveInstanceState(state);
    	// These keys must match the ones read in onActivityCreated.
    	state.putSerializable("Fan_Mode", fanMode);
    	state.putSerializable("HVAC_Mode", hvacMode);
    	state.putSerializable("Energy_Mode", energyMode);
    	state.putBoolean("Smart_Recovery_Enabled", smartRecoveryEnabled);
    	state.putSerializable("Sequencer_Mode", sequencerMode);
    	state.putSerializable("Fan_Circulation_Time", fanCirculationTime);
    }
    
    /**
     * Returns false when no settings have been loaded. Five fields are compared with the baseline.
     * The circulation time counts only when the fan is in Circulate mode. For example, with fan
     * mode Auto, a changed circulation time alone gives false.
     */
    public boolean hasUnsavedChanges(){
    	if(zoneSettings == null)
    		return false;
    	
    	boolean ret = (energyMode  == zoneSettings.scheduleType &&
    			      fanMode      == zoneSettings.fanMode     &&
    			      hvacMode     == zoneSettings.coolingMode &&
    			      smartRecoveryEnabled == zoneSettings.active &&
    			      sequencerMode == zoneSettings.thermostatType) == false;
    	
    	// This is reached only when the other five fields match, because any mismatch has already
    	// set ret to true.
    	if(ret == false && fanMode == FanMode.Circulate) {
    		ret = fanCirculationTime != zoneSettings.zoneType;
    	}
    	return ret;
    }
    
    /**
     * tempMode is accepted but not stored.
     */
    public void setPermissions(TemperatureUnit tempMode, FacilityRole permissions){
    	this.permissions = permissions;
    }
    
    /**
     * Resets every working field to the new baseline, discarding any pending edits, and then
     * refreshes the spinners.
     */
    public void loadSettings(ZoneSettings zoneSettings){
        this.zoneSettings = zoneSettings;

		fanMode = zoneSettings.fanMode;
		hvacMode = zoneSettings.coolingMode;
		energyMode = zoneSettings.scheduleType;
		smartRecoveryEnabled = zoneSettings.active;
		sequencerMode = zoneSettings.thermostatType;
		fanCirculationTime = zoneSettings.zoneType;

        updateViews();
    }
    
    /**
     * Sets only the fields that differ from the baseline on the request, using the same rule as
     * hasUnsavedChanges. The circulation time is sent only while the fan mode is Circulate.
     */
    public void fillUpdate(ZoneRequest.Update update) {
		if(energyMode != zoneSettings.scheduleType)
			update.setEnergyManagementMode(energyMode);
		
		if(fanMode != zoneSettings.fanMode)
			update.setFanMode(fanMode);
		
		if(fanMode == FanMode.Circulate) {
			if(fanCirculationTime != zoneSettings.zoneType)
				update.setFanCirculationTime(fanCirculationTime);
		}
		
		if(hvacMode != zoneSettings.coolingMode)
			update.setHvacMode(hvacMode);
		
		if(smartRecoveryEnabled != zoneSettings.active)
			update.setSmartRecoveryOn(smartRecoveryEnabled);
		
		if(sequencerMode != zoneSettings.thermostatType)
			update.setSequencerMode(sequencerMode);
    }

	/**
	 * Saved values replace the working fields here, after onCreateView has built the spinners, so
	 * updateViews can show them.
	 */
	@Override public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		if(savedInstanceState != null){
			fanMode              = (FanMode) savedInstanceState.getSerializable("Fan_Mode");
	    	hvacMode             = (SystemMode) savedInstanceState.getSerializable("HVAC_Mode");
	    	energyMode           = (EnergyManagementMode) savedInstanceState.getSerializable("Energy_Mode");
	    	smartRecoveryEnabled = savedInstanceState.getBoolean("Smart_Recovery_Enabled");
	    	sequencerMode        = (OutputSlot) savedInstanceState.getSerializable("Sequencer_Mode");
	    	fanCirculationTime   = (FanCirculationTime) savedInstanceState.getSerializable("Fan_Circulation_Time");
		}

        updateViews();
	}
	
	/**
	 * Finds the six spinners, gives each an enum adapter and attaches its listener. Some adapters
	 * take an array of values and others take the enum class. All help buttons share one click
	 * listener.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_zone_settings_hvac_control, container, false);

		hvacModeSpinner = (Spinner) view.findViewById(R.id.fragment_spn_hvac_mode);
		fanModeSpinner = (Spinner) view.findViewById(R.id.fragment_spn_fan_mode);
		emsModeSpinner = (Spinner) view.findViewById(R.id.fragment_spn_ems_mode);
		fanCirculationSpinner = (Spinner) view.findViewById(R.id.fragment_spn_fan_circulation);
		sequencerModeSpinner = (Spinner) view.findViewById(R.id.fragment_spn_sequencer_mode);
		smartRecoverySpinner = (Spinner) view.findViewById(R.id.fragment_spn_smart_recovery);
		
		FragmentActivity activity = getActivity();
		
		hvacModeSpinner.setAdapter(new EnumSpinnerAdapter(activity, SystemMode.selectableValues()));
		fanModeSpinner.setAdapter(new EnumSpinnerAdapter(activity, FanMode.selectableValues()));
		emsModeSpinner.setAdapter(new EnumSpinnerAdapter(activity, EnergyManagementMode.values()));
		fanCirculationSpinner.setAdapter(new EnumSpinnerAdapter(activity, FanCirculationTime.class));
		sequencerModeSpinner.setAdapter(new EnumSpinnerAdapter(activity, OutputSlot.class));
		smartRecoverySpinner.setAdapter(new EnumSpinnerAdapter(activity, SmartRecoveryState.class));
		
		hvacModeSpinner.setOnItemSelectedListener(hvacModeListener);
		fanModeSpinner.setOnItemSelectedListener(fanModeListener);
		emsModeSpinner.setOnItemSelectedListener(energyModeListener);
		fanCirculationSpinner.setOnItemSelectedListener(fanCirculationListener);
		sequencerModeSpinner.setOnItemSelectedListener(sequencerModeListener);
		smartRecoverySpinner.setOnItemSelectedListener(smartRecoveryListener);
		
		int[] helpButtonIds = new int[]{
			R.id.zone_settings_hvac_mode_help,
			R.id.zone_settings_fan_mode_help,
			R.id.zone_settings_fan_circulation_help,
			R.id.zone_settings_ems_mode_help,
			R.id.fragment_spn_sequencer_mode_help,
			R.id.fragment_spn_smart_recovery_help
		};
		
		for(int id : helpButtonIds)
			view.findViewById(id).setOnClickListener(helpClickListener);
		
		return view;
	}
	
	/**
	 * Maps the clicked help button to its message. The default branch returns for any unknown id,
	 * which also keeps messageId definitely assigned before the dialog is built.
	 */
	private View.OnClickListener helpClickListener = new View.OnClickListener(){
		@Override public void onClick(View view) {
			int messageId;
			
			switch(view.getId()){
			default:                                 return;
			case R.id.zone_settings_hvac_mode_help:  messageId = R.string.hvac_mode_help;       break;
			case R.id.zone_settings_fan_mode_help:   messageId = R.string.fan_mode_help;        break;
			case R.id.zone_settings_fan_circulation_help: messageId = R.string.fan_circulation_help;	break;
			case R.id.zone_settings_ems_mode_help:   messageId = R.string.ems_mode_help;        break;
			case R.id.fragment_spn_sequencer_mode_help:	    messageId = R.string.sequencer_mode_help;	break;
			case R.id.fragment_spn_smart_recovery_help:		messageId = R.string.smart_recovery_help;	break;
			}
			
			new AlertDialog.Builder(getActivity())
				.setNeutralButton(R.string.bttn_ok, null)	
				.setMessage(messageId)
				.show();
		}
	};
}
