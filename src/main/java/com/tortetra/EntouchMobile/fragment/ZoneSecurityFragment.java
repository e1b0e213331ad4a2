/*
 * Shows and edits a zone's security settings (passcode, keypad lock, hold duration, range type,
 * set point limits, adjustment span and option, heat/cool boundaries) and reports which of them
 * differ from the loaded ZoneSettings. initialize supplies the display scale and role,
 * loadSettings copies the zone's values into the edit fields, and refreshViews pushes those fields
 * into the widgets. Spinner, text and dialog listeners then write user choices back into the same
 * fields, keeping temperatures in Fahrenheit and converting only for display. onSaveInstanceState
 * and onActivityCreated carry the fields across recreation, and isModified and fillUpdateRequest
 * compare them with the loaded settings.
 */
package com.tortetra.EntouchMobile.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.tortetra.EntouchMobile.business.ZoneSettings;
import com.tortetra.mobile.R;

import app.adapters.EnumSpinnerAdapter;
import dialog.SetPointPickerDialog;
import dialog.SetPointPickerDialog.SetPointListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import model.AdjustmentOption;
import model.DimmerSchedule;
import model.FacilityRole;
import model.KeypadLock;
import model.SetPointMode;
import model.TemperatureUnit;

public class ZoneSecurityFragment extends Fragment {
	/**
	 * Display scale for every temperature shown; set by initialize and read without a null check
	 * by refreshViews and the listeners.
	 */
	private TemperatureUnit temperatureScale;
	/**
	 * Role of the user; refreshViews enables editing only for ADMINISTRATOR or MANAGER.
	 */
	private FacilityRole permissions;
	/**
	 * Settings last passed to loadSettings. They are the baseline for isModified and
	 * fillUpdateRequest, and their step bits select which options are offered.
	 */
	private ZoneSettings zoneSettings;
	private Spinner adjustOptionSpinner;
	/**
	 * Lower heat boundary in Fahrenheit; it and the other three bounds fields only count when
	 * adjustmentOption is Bounded.
	 */
	private int lowerHeatBounds;
	private Spinner rangeTypeSpinner;
	private Spinner adjustRangeSpinner;
	private Spinner maxHeatSpinner;
	private Spinner minCoolSpinner;
	private Spinner lockModeSpinner;
	private Button upperBoundariesButton;
	private int upperCoolBounds;
	private int lowerCoolBounds;
	private int upperHeatBounds;
	private EditText passcodeField;
	/**
	 * From step bit 1; adds FullyLocked to the lock mode choices.
	 */
	private boolean allowFullyLocked;
	private Spinner holdDurationSpinner;
	/**
	 * From step bit 0x200; when false, refreshViews hides the range type and both set point limit
	 * sections.
	 */
	private boolean supportsAdjustment;
	private Button lowerBoundariesButton;

	/**
	 * Edited values, seeded by loadSettings, replaced by saved state and changed by the listeners
	 * below; each is compared with its ZoneSettings counterpart.
	 */
	private DimmerSchedule holdDuration;
	private KeypadLock securityMode;
	private String passcode;
	private SetPointMode securityRangeType;
	/**
	 * Set point limits in Fahrenheit.
	 */
	private int maxHeatSetPoint;
	private int minCoolSetPoint;
	/**
	 * Span in degrees as held by AdjustmentRange.value, 0 to 5 for the offered items.
	 */
	private byte adjustmentRange;
	private AdjustmentOption adjustmentOption;

	/**
	 * Copies edits of the passcode field into passcode only while the field is enabled, so the
	 * mask written for users without rights never replaces the stored passcode.
	 */
	private TextWatcher passcodeWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			if(passcodeField.isEnabled()) {
				String newValue = passcodeField.getText().toString();
				// Skips the assignment when the text already matches, as when refreshViews writes
				// the passcode itself back into the field.
				if(!newValue.equals(passcode))
					passcode = newValue;
			}
		}
	};

	private AdapterView.OnItemSelectedListener adjustRangeListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// Stores the item's byte value, e.g. 3 for +/- 3, not its position, because the list
			// may or may not end with No Adjustment.
			adjustmentRange = ((AdjustmentRange) parent.getItemAtPosition(position)).value;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener holdDurationListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			holdDuration = (DimmerSchedule) parent.getItemAtPosition(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener adjustOptionListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			adjustmentOption = (AdjustmentOption) parent.getItemAtPosition(position);
			// Re-evaluates the boundary sections at once, so choosing Bounded shows them and any
			// other option hides them.
			updateBoundariesVisibility();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	/**
	 * Shows both boundary sections only for Bounded and hides them for any other option, including
	 * null; relies on getView() being non-null.
	 */
	private void updateBoundariesVisibility() {
		int visibility = (adjustmentOption == AdjustmentOption.Bounded) ? View.VISIBLE : View.GONE;
		getView().findViewById(R.id.security_upper_boundaries_section).setVisibility(visibility);
		getView().findViewById(R.id.security_lower_boundaries_section).setVisibility(visibility);
	}
	private AdapterView.OnItemSelectedListener rangeTypeListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			securityRangeType = (SetPointMode) parent.getItemAtPosition(position);
			// Switching between range and set point modes swaps which sections are shown.
			updateSectionVisibility();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener setPointListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Reads the spinner's selected item rather than position, since both spinners share
			// this listener and their lists start at different values. The item is in the display
			// scale; the fields hold Fahrenheit.
			Integer value = (Integer) parent.getSelectedItem();

			// One listener serves both spinners, so the source is told apart by identity.
			if(parent == maxHeatSpinner)
				maxHeatSetPoint = temperatureScale.convert(TemperatureUnit.F, value);
			else
				minCoolSetPoint = temperatureScale.convert(TemperatureUnit.F, value);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Keeps the chosen lock mode; the list it picks from may lack FullyLocked.
	 */
	private AdapterView.OnItemSelectedListener securityModeListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			securityMode = (KeypadLock) parent.getItemAtPosition(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Shared by both boundary buttons; the clicked view decides which pair of bounds the dialog
	 * edits.
	 */
	private View.OnClickListener boundariesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Identity comparison; any view other than the upper button edits the lower bounds.
			final boolean isUpper = v == upperBoundariesButton;
			SetPointListener listener = new SetPointListener() {
				@Override
				public void onSetPointsSelected(int cool, int heat) {
					// The callback gets values in the display scale, so the button text is set
					// before they are converted to Fahrenheit for storage.
					String scaleDescription = (temperatureScale == TemperatureUnit.C) ? "C" : "F";
					Button button = isUpper ? upperBoundariesButton : lowerBoundariesButton;
					button.setText(String.format(Locale.US, "H: %d / C: %d %s", heat, cool, scaleDescription));

					cool = temperatureScale.convert(TemperatureUnit.F, cool);
					heat = temperatureScale.convert(TemperatureUnit.F, heat);
					if(isUpper){
						// The byte casts keep each stored bound within -128..127.
						upperCoolBounds = (byte) cool;
						upperHeatBounds = (byte) heat;
					}else{
						lowerCoolBounds = (byte) cool;
						lowerHeatBounds = (byte) heat;
					}
				}
			};

			// Stored bounds are Fahrenheit, so they are converted first to open the dialog at the
			// current values in the display scale.
			int localHeat = (isUpper ? upperHeatBounds : lowerHeatBounds);
			int localCool = (isUpper ? upperCoolBounds : lowerCoolBounds);
			localHeat = TemperatureUnit.F.convert(temperatureScale, localHeat);
			localCool = TemperatureUnit.F.convert(temperatureScale, localCool);
			SetPointPickerDialog dialog = new SetPointPickerDialog(getActivity(), localCool, localHeat, temperatureScale, listener);
			dialog.show();
		}
	};

	/**
	 * Maps each help icon to its explanation and shows it in a dialog with a single OK button; an
	 * id not in the switch returns without a dialog.
	 */
	private View.OnClickListener helpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int message;
			switch (v.getId()) {
				case R.id.fragment_zone_settings_passcode_help:
					message = R.string.passcode_help;
					break;
				case R.id.frag_zone_security_adjust_min_cool_help:
					message = R.string.minimum_cool_setpoint_help;
					break;
				case R.id.frag_zone_security_adjust_option_help:
					message = R.string.adjustment_options_help;
					break;
				case R.id.frag_zone_security_lower_boundary_help:
					message = R.string.lower_boundary_help;
					break;
				case R.id.frag_zone_security_upper_boundary_help:
					message = R.string.upper_boundary_help;
					break;
				case R.id.frag_zone_security_adjust_range_type_help:
					message = R.string.security_range_type_help;
					break;
				case R.id.frag_zone_security_adjust_max_heat_help:
					message = R.string.maximum_heat_setpoint_help;
					break;
				case R.id.fragment_spn_zone_security_adjust_range_help:
					message = R.string.security_adjustment_range_help;
					break;
				case R.id.frag_zone_security_hold_duration_help:
					message = R.string.hold_duration_help;
					break;
				case R.id.security_lock_mode_help:
					message = R.string.lock_mode_help;
					break;
				default:
					return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setNeutralButton(R.string.bttn_ok, null)
					.setMessage(message)
					.show();

		}
	};

	/**
	 * Builds a spinner adapter of every whole degree from range[0] to range[1] inclusive, so range
	 * {60, 90} yields 31 items with position 5 holding 65. Each item is a plain Integer, which
	 * setPointListener reads, while both views show it through unit.format.
	 */
	private ArrayAdapter<Integer> createSetPointAdapter(int[] range, final TemperatureUnit unit) {
		final int min = range[0];
		final int max = range[1];
		Integer[] values = new Integer[max - min + 1];

		for(int i = 0; i < values.length; i++)
			values[i] = min + i;

		return new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_list_item_1, values) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when given one and inflates the dropdown layout otherwise.
				View view = convertView;
				if (view == null)
					view = LayoutInflater.from(ZoneSecurityFragment.this.getActivity()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

				TextView text = (TextView) view.findViewById(android.R.id.text1);

				// The label is computed from min and position, which equals the item stored at
				// that position.
				text.setText(unit.format(min + position));
				return view;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null)
					view = LayoutInflater.from(ZoneSecurityFragment.this.getActivity()).inflate(android.R.layout.simple_list_item_1, parent, false);

				TextView text = (TextView) view.findViewById(android.R.id.text1);

				text.setText(unit.format(min + position));
				return view;
			}
		};
	}

	/**
	 * Selects the first adapter item identical to target without animation; if none matches, as
	 * with an option the zone does not offer, the current selection is left as it is.
	 */
	private <X extends Enum<?>> void selectEnumItem(Spinner spinner, X target) {
		Adapter adapter = spinner.getAdapter();

		for(int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);

			// Identity is enough because enum constants are single instances.
			if(target == item) {
				spinner.setSelection(i, false);
				break;
			}
		}
	}

	/**
	 * Shows one pair of sections and hides the other depending on securityRangeType; any value
	 * other than UseRange, including null, shows the set point limit sections.
	 */
	private void updateSectionVisibility() {
		View root = getView();

		// Set point mode shows the set point limits, range mode the adjustment sections
		int[] visibleTargets = new int[] {
				R.id.security_min_cool_section,
				R.id.security_max_heat_section,
		};

		int[] goneTargets = new int[] {
				R.id.security_adjustment_range_section,
				R.id.security_adjustment_options_section,
		};

		// Swapping the arrays lets the same two loops serve both modes: for UseRange, the
		// adjustment range and options sections become visible and the set point limits are
		// hidden.
		if(securityRangeType == SetPointMode.UseRange) {
			int[] temp = visibleTargets;
			visibleTargets = goneTargets;
			goneTargets = temp;
		}

		// The two id sets never overlap, so the order of the loops does not change the result.
		for(int target : goneTargets)
			root.findViewById(target).setVisibility(View.GONE);

		for(int target : visibleTargets)
			root.findViewById(target).setVisibility(View.VISIBLE);
	}

	/**
	 * Pushes the edited values into the widgets. It does nothing until the view exists, which lets
	 * loadSettings run before onCreateView with onActivityCreated repeating the work later; once
	 * the view exists, initialize and loadSettings must have set permissions, temperatureScale and
	 * zoneSettings.
	 */
	private void refreshViews() {
		View rootView = getView();

		if (rootView != null) {
			boolean enabled = permissions.hasAnyRole(new FacilityRole[] {FacilityRole.ADMINISTRATOR, FacilityRole.MANAGER});
			// Enabled states are set before the passcode text, so passcodeWatcher ignores the mask
			// written for users without rights.
			passcodeField.setEnabled(enabled);
			lockModeSpinner.setEnabled(enabled);
			holdDurationSpinner.setEnabled(enabled);
			adjustRangeSpinner.setEnabled(enabled);
			rangeTypeSpinner.setEnabled(enabled);
			minCoolSpinner.setEnabled(enabled);
			maxHeatSpinner.setEnabled(enabled);
			adjustOptionSpinner.setEnabled(enabled);
			upperBoundariesButton.setEnabled(enabled);
			lowerBoundariesButton.setEnabled(enabled);
			passcodeField.setText(enabled ? passcode : "****");

			String scaleDescription = (temperatureScale == TemperatureUnit.C) ? "C" : "F";
			// lowerHeat and lowerCool serve first as display values of the upper bounds, then of
			// the lower bounds.
			int lowerHeat = TemperatureUnit.F.convert(temperatureScale, upperHeatBounds);
			int lowerCool = TemperatureUnit.F.convert(temperatureScale, upperCoolBounds);
			upperBoundariesButton.setText(String.format(Locale.US, "H: %d / C: %d %s", lowerHeat, lowerCool, scaleDescription));
			lowerHeat = TemperatureUnit.F.convert(temperatureScale, lowerHeatBounds);
			lowerCool = TemperatureUnit.F.convert(temperatureScale, lowerCoolBounds);
			lowerBoundariesButton.setText(String.format(Locale.US, "H: %d / C: %d %s", lowerHeat, lowerCool, scaleDescription));
			// Sections are updated before the adjustment check below, so hiding them for zones
			// without adjustment has the last word.
			updateSectionVisibility();
			updateBoundariesVisibility();

			// Max heat uses the range limits and min cool the set point limits; each spinner index
			// below subtracts the start of its own array.
			int[] setPointRange = temperatureScale.getSetPointLimits();
			int[] limits = temperatureScale.getRangeLimits();
			maxHeatSpinner.setAdapter(createSetPointAdapter(limits, temperatureScale));
			minCoolSpinner.setAdapter(createSetPointAdapter(setPointRange, temperatureScale));
			maxHeatSpinner.setOnItemSelectedListener(setPointListener);
			minCoolSpinner.setOnItemSelectedListener(setPointListener);

			if(!supportsAdjustment) {
				rootView.findViewById(R.id.security_adjust_range_type_section).setVisibility(View.GONE);
				rootView.findViewById(R.id.security_min_cool_section).setVisibility(View.GONE);
				rootView.findViewById(R.id.security_max_heat_section).setVisibility(View.GONE);
			} else {
				// Assumes the SetPointMode adapter lists UseRange first; any other mode selects
				// the second item.
				rangeTypeSpinner.setSelection((securityRangeType == SetPointMode.UseRange) ? 0 : 1, false);
				// Index is the display value minus the list start, e.g. 72 with limits starting at
				// 45 selects index 27.
				maxHeatSpinner.setSelection(TemperatureUnit.F.convert(temperatureScale, maxHeatSetPoint) - limits[0]);
				minCoolSpinner.setSelection(TemperatureUnit.F.convert(temperatureScale, minCoolSetPoint) - setPointRange[0]);
			}

			// Lock choices depend on step bit 1; the list is rebuilt on every refresh.
			List<KeypadLock> keypadLocks = new ArrayList<>();
			keypadLocks.add(KeypadLock.Unlocked);
			keypadLocks.add(KeypadLock.Locked);
			if(allowFullyLocked)
				keypadLocks.add(KeypadLock.FullyLocked);

			lockModeSpinner.setAdapter(new EnumSpinnerAdapter<>(getActivity(), keypadLocks.toArray(new KeypadLock[keypadLocks.size()])));
			List<AdjustmentOption> adjustOptions = new ArrayList<>();
			adjustOptions.add(AdjustmentOption.Absolute);
			adjustOptions.add(AdjustmentOption.Unidirectional);
			// Bounded is offered only when step bit 0x40000 is set.
			if ((zoneSettings.step & 0x40000) == 0x40000)
				adjustOptions.add(AdjustmentOption.Bounded);
			adjustOptionSpinner.setAdapter(new EnumSpinnerAdapter<>(getActivity(), adjustOptions.toArray(new AdjustmentOption[adjustOptions.size()])));
			// Bit 0x800 adds No Adjustment to the span choices.
			boolean hasNoAdjust = (zoneSettings.step & 0x800) != 0;
			adjustRangeSpinner.setAdapter(new EnumSpinnerAdapter<>(getActivity(), AdjustmentRange.valuesFor(hasNoAdjust)));
			// Saved values are selected only after every adapter is set, because selection is by
			// index into the current adapter.
			selectEnumItem(holdDurationSpinner, holdDuration);
			// A stored span without a matching constant maps to +/- 1 through fromValue.
			selectEnumItem(adjustRangeSpinner, AdjustmentRange.fromValue(adjustmentRange));
			selectEnumItem(lockModeSpinner, securityMode);
			selectEnumItem(adjustOptionSpinner, adjustmentOption);
		}
	}

	/**
	 * Stores every edited value; temperatures go in as Fahrenheit, matching the fields.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("Hold_Duration", holdDuration);
		outState.putSerializable("Security_Range_Type", securityRangeType);
		outState.putSerializable("Security_Mode", securityMode);
		outState.putSerializable("Adjustment_Option", adjustmentOption);
		outState.putString("Passcode", passcode);
		outState.putInt("Max_Heat_Set_Point", maxHeatSetPoint);
		outState.putInt("Min_Cool_Set_Point", minCoolSetPoint);
		outState.putByte("Adjustment_Range", adjustmentRange);
		outState.putInt("Upper_Cool_Bounds", upperCoolBounds);
		outState.putInt("Lower_Cool_Bounds", lowerCoolBounds);
		outState.putInt("Upper_Heat_Bounds", upperHeatBounds);
		outState.putInt("Lower_Heat_Bounds", lowerHeatBounds);
	}

	/**
	 * Compares each edited value with its counterpart in the loaded settings and returns at the
	 * first difference. Only the fields of the active range type count: in UseSetPoints mode the
	 * two set point limits, otherwise the adjustment option and span, plus the four bounds when
	 * Bounded. fillUpdateRequest follows the same branches, so the two must change together.
	 */
	@SuppressWarnings({"RedundantIfStatement", "PointlessBooleanExpression"})
	public boolean isModified() {
		if(holdDuration != zoneSettings.unitSystem)
			return true;
		// A null passcode, from a zone without one or a restored bundle without "Passcode", is
		// compared as "", here and in fillUpdateRequest, as the field shows it.
		if((passcode != null ? passcode : "").compareTo(zoneSettings.notes != null ? zoneSettings.notes : "") != 0)
			return true;
		if(securityMode != zoneSettings.sensorType)
			return true;
		if(securityRangeType != zoneSettings.alarmType)
			return true;

		if(securityRangeType == SetPointMode.UseSetPoints) {
			if(maxHeatSetPoint != zoneSettings.offsetMinutes)
				return true;
			if(minCoolSetPoint != zoneSettings.durationMinutes)
				return true;
		} else {
			if(adjustmentOption != zoneSettings.layout)
				return true;
			if(adjustmentRange != zoneSettings.flags)
				return true;
			if(adjustmentOption == AdjustmentOption.Bounded) {
				if(upperCoolBounds != zoneSettings.dayMask)
					return true;
				if(lowerCoolBounds != zoneSettings.startDay)
					return true;
				if(upperHeatBounds != zoneSettings.endDay)
					return true;
				if(lowerHeatBounds != zoneSettings.rank)
					return true;
			}
		}
		return false;
	}

	/**
	 * Must run before loadSettings or onActivityCreated reaches refreshViews, which reads both
	 * values without a null check.
	 */
	public void initialize(TemperatureUnit scale, FacilityRole permissions) {
		this.permissions = permissions;
		this.temperatureScale = scale;
	}

	/**
	 * Copies the zone's values into the edit fields and redraws; calling it again discards unsaved
	 * edits.
	 */
	public void loadSettings(ZoneSettings settings) {
		this.zoneSettings = settings;
		// Non-managers see only the mask in the field, while the stored passcode is kept here so
		// fillUpdateRequest sees no difference from notes.
		passcode = zoneSettings.notes;
		holdDuration = zoneSettings.unitSystem;
		securityRangeType = zoneSettings.alarmType;
		securityMode = zoneSettings.sensorType;
		adjustmentOption = zoneSettings.layout;
		maxHeatSetPoint = zoneSettings.offsetMinutes;
		minCoolSetPoint = zoneSettings.durationMinutes;
		adjustmentRange = zoneSettings.flags;
		upperCoolBounds = zoneSettings.dayMask;
		lowerCoolBounds = zoneSettings.startDay;
		upperHeatBounds = zoneSettings.endDay;
		lowerHeatBounds = zoneSettings.rank;
		// Feature bits of the zone decide which options are offered
		allowFullyLocked = (zoneSettings.step & 1) == 1;
		supportsAdjustment = (zoneSettings.step & 0x200) == 0x200;
		refreshViews();
	}

	/**
	 * Runs after loadSettings has seeded the fields, then refreshes, which now fills the widgets
	 * because the view exists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state overrides the values from loadSettings. Every key read here is written by onSaveInstanceState
		// under the same name.
		if(savedInstanceState != null) {
			holdDuration = (DimmerSchedule) savedInstanceState.getSerializable("Hold_Duration");
			securityRangeType = (SetPointMode) savedInstanceState.getSerializable("Security_Range_Type");
			securityMode = (KeypadLock) savedInstanceState.getSerializable("Security_Mode");
			adjustmentOption = (AdjustmentOption) savedInstanceState.getSerializable("Adjustment_Option");
			passcode = savedInstanceState.getString("Passcode");
			maxHeatSetPoint = savedInstanceState.getInt("Max_Heat_Set_Point");
			minCoolSetPoint = savedInstanceState.getInt("Min_Cool_Set_Point");
			adjustmentRange = savedInstanceState.getByte("Adjustment_Range");
			upperCoolBounds = savedInstanceState.getInt("Upper_Cool_Bounds");
			lowerCoolBounds = savedInstanceState.getInt("Lower_Cool_Bounds");
			upperHeatBounds = savedInstanceState.getInt("Upper_Heat_Bounds");
			lowerHeatBounds = savedInstanceState.getInt("Lower_Heat_Bounds");
		}

		refreshViews();
	}

	/**
	 * Writes into update only the values that differ from the loaded settings, using the same
	 * branches as isModified; unchanged fields are left unset.
	 */
	public void fillUpdateRequest(ZoneRequest.Update update) {
		if(holdDuration != zoneSettings.unitSystem)
			update.setHoldDuration(holdDuration);

		if((passcode != null ? passcode : "").compareTo(zoneSettings.notes != null ? zoneSettings.notes : "") != 0)
			update.setPasscode(passcode);

		if(securityMode != zoneSettings.sensorType) {
			update.setSecurityMode(securityMode);
		}

		if(securityRangeType != zoneSettings.alarmType)
			update.setSecurityRangeType(securityRangeType);

		if(securityRangeType == SetPointMode.UseSetPoints) {
			// Like the boundaries below, set points are sent in the display scale.
			if(maxHeatSetPoint != zoneSettings.offsetMinutes)
				update.setMaxHeatSetPoint(TemperatureUnit.F.convert(temperatureScale, maxHeatSetPoint));

			if(minCoolSetPoint != zoneSettings.durationMinutes)
				update.setMinCoolSetPoint(TemperatureUnit.F.convert(temperatureScale, minCoolSetPoint));

		} else {
			// Adjustment fields are sent only in range mode, even if edited while another mode was
			// selected.
			if(adjustmentOption != zoneSettings.layout)
				update.setAdjustmentOption(adjustmentOption);

			if(adjustmentRange != zoneSettings.flags)
				update.setSecurityTempRange(adjustmentRange);

			if(adjustmentOption == AdjustmentOption.Bounded) {
				if(upperCoolBounds != zoneSettings.dayMask) {
					// Bounds are held in Fahrenheit, converted back to the display scale, then
					// narrowed to a byte for the request.
					int value = TemperatureUnit.F.convert(temperatureScale, upperCoolBounds);
					update.setUpperCoolBoundary((byte) value);
				}

				if(lowerCoolBounds != zoneSettings.startDay) {
					int value = TemperatureUnit.F.convert(temperatureScale, lowerCoolBounds);
					update.setLowerCoolBoundary((byte) value);
				}

				if(upperHeatBounds != zoneSettings.endDay) {
					int value = TemperatureUnit.F.convert(temperatureScale, upperHeatBounds);
					update.setUpperHeatBoundary((byte) value);
				}

				if(lowerHeatBounds != zoneSettings.rank) {
					int value = TemperatureUnit.F.convert(temperatureScale, lowerHeatBounds);
					update.setLowerHeatBoundary((byte) value);
				}
			}
		}
	}

	/**
	 * Span choices ordered widest first, so dropping the last constant removes only NoAdjustment.
	 */
	private enum AdjustmentRange {
		PlusMinusFive(((byte) 5)),
		PlusMinusFour((byte) 4),
		PlusMinusThree((byte) 3),
		PlusMinusTwo((byte) 2),
		PlusMinusOne((byte) 1),
		NoAdjustment((byte) 0);

		public final byte value;

		AdjustmentRange(byte value) {
			this.value = value;
		}

		/**
		 * Linear search by value; any value without a constant, such as 7, yields PlusMinusOne.
		 */
		static AdjustmentRange fromValue(byte value) {
			for(AdjustmentRange current : AdjustmentRange.values()) {
				if(current.value == value)
					return current;
			}

			return PlusMinusOne;
		}

		/**
		 * With needsNoAdjustment all six constants are returned; otherwise the first five,
		 * PlusMinusFive to PlusMinusOne.
		 */
		static AdjustmentRange[] valuesFor(boolean needsNoAdjustment) {
			if(needsNoAdjustment)
				return AdjustmentRange.values();

			AdjustmentRange[] alternative = AdjustmentRange.values();
			// Arrays.asList wraps the fresh array from values(), and subList plus toArray produce
			// a new five-element array.
			List<AdjustmentRange> rangeList = Arrays.asList(alternative);
			rangeList = rangeList.subList(0, rangeList.size() - 1);
			return rangeList.toArray(new AdjustmentRange[rangeList.size()]);
		}

		@Override
		public String toString() {
			// Label text, e.g. "+/- 3" for PlusMinusThree.
			return this == NoAdjustment ? "No Adjustment" : String.format(Locale.US, "+/- %d", value);
		}
	}

	/**
	 * Inflates the layout, caches the widgets and attaches listeners. Only the range type and hold
	 * duration spinners get adapters here; the others depend on the zone's step bits or the
	 * display scale and are filled by refreshViews.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zone_settings_security, container, false);

		passcodeField = (EditText) view.findViewById(R.id.fragment_txt_zone_security_passcode);
		rangeTypeSpinner = (Spinner) view.findViewById(R.id.fragment_spn_zone_security_range_type);
		adjustRangeSpinner = (Spinner) view.findViewById(R.id.fragment_spn_zone_security_adjust_range);
		holdDurationSpinner = (Spinner) view.findViewById(R.id.fragment_spn_zone_security_hold_duration);
		maxHeatSpinner = (Spinner) view.findViewById(R.id.fragment_spn_zone_security_max_heat);
		minCoolSpinner = (Spinner) view.findViewById(R.id.fragment_spn_zone_security_min_cool);
		lockModeSpinner = (Spinner) view.findViewById(R.id.fragment_spn_zone_security_lock_mode);
		adjustOptionSpinner = (Spinner) view.findViewById(R.id.fragment_spn_zone_security_adjust_option);
		upperBoundariesButton = (Button) view.findViewById(R.id.fragment_btn_zone_security_upper_boundaries);
		lowerBoundariesButton = (Button) view.findViewById(R.id.fragment_btn_zone_security_lower_boundaries);

		final FragmentActivity activity = getActivity();
		rangeTypeSpinner.setAdapter(new EnumSpinnerAdapter<>(activity, SetPointMode.class));
		holdDurationSpinner.setAdapter(new EnumSpinnerAdapter<>(activity, DimmerSchedule.selectableValues()));
		passcodeField.addTextChangedListener(passcodeWatcher);
		holdDurationSpinner.setOnItemSelectedListener(holdDurationListener);
		adjustRangeSpinner.setOnItemSelectedListener(adjustRangeListener);
		rangeTypeSpinner.setOnItemSelectedListener(rangeTypeListener);
		lockModeSpinner.setOnItemSelectedListener(securityModeListener);
		adjustOptionSpinner.setOnItemSelectedListener(adjustOptionListener);
		lowerBoundariesButton.setOnClickListener(boundariesClickListener);
		upperBoundariesButton.setOnClickListener(boundariesClickListener);

		// Every id listed must exist in the layout, since the loop calls findViewById without a
		// null check.
		int[] helpIds = new int[] {
				R.id.fragment_zone_settings_passcode_help,
				R.id.frag_zone_security_adjust_range_type_help,
				R.id.frag_zone_security_adjust_min_cool_help,
				R.id.frag_zone_security_adjust_max_heat_help,
				R.id.fragment_spn_zone_security_adjust_range_help,
				R.id.frag_zone_security_adjust_option_help,
				R.id.frag_zone_security_upper_boundary_help,
				R.id.frag_zone_security_lower_boundary_help,
				R.id.frag_zone_security_hold_duration_help,
				R.id.security_lock_mode_help,
		};

		for(int helpId : helpIds)
			view.findViewById(helpId).setOnClickListener(helpClickListener);

		return view;
	}
}
