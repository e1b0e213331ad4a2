/*
 * Shows and edits a dimmer's security settings: a passcode text field, a hold-duration spinner
 * with three DimmerSchedule choices and a lock-mode spinner with Unlocked and Locked. onCreateView
 * builds the widgets and their adapters. onViewCreated then calls restoreSettings, which pulls the
 * current values from the hosting activity through SecuritySettingsHost and selects the matching
 * spinner entries. The getters read back what the user has chosen, so a caller collects the edited
 * values from the fragment rather than from the host. Each of the three help buttons asks the host
 * to show its own title and message pair.
 */
package app.dimmer2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.tortetra.mobile.R;

import model.DimmerSchedule;
import model.KeypadLock;
import app.adapters.EnumSpinnerAdapter;

public class DimmerSecuritySettingsFragment extends Fragment {
    /**
     * The hosting activity must implement this contract. The fragment casts getActivity() to it,
     * so any other activity type causes a ClassCastException when settings are restored or a help
     * button is tapped.
     */
    public interface SecuritySettingsHost {
        public DimmerSchedule getHoldDuration2();
        public KeypadLock getLockState();
        public String getPasscode();

        void showHelp(int titleResource, int messageResource);
    }

    private Spinner holdDurationSpinner;
    private EditText passcodeField;
    private Spinner lockModeSpinner;

    /**
     * Each help listener casts the activity at click time, so it reaches whichever activity hosts
     * the fragment when the button is pressed.
     */
    private View.OnClickListener passcodeHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((SecuritySettingsHost)DimmerSecuritySettingsFragment.this.getActivity()).showHelp(R.string.frag_zone_settings_security_passcode_title, R.string.passcode_help);
        }
    };
    private View.OnClickListener holdDurationHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((SecuritySettingsHost)DimmerSecuritySettingsFragment.this.getActivity()).showHelp(R.string.frag_zone_settings_security_duration_title, R.string.hold_duration_dimmer_help);
        }
    };
    private View.OnClickListener lockModeHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((SecuritySettingsHost)DimmerSecuritySettingsFragment.this.getActivity()).showHelp(R.string.frag_zone_settings_security_lock_mode, R.string.lock_mode_dimmer_help);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // restoreSettings uses the spinners and text field assigned in onCreateView, so it can
        // only run after the view exists; calling it earlier throws a NullPointerException.
        this.restoreSettings();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dimmer_security_settings, container, false);

        this.passcodeField = (EditText)view.findViewById(R.id.fragment_txt_dimmer_security_passcode);

        // Only these three schedule values are offered. A host value not among them leaves the
        // spinner's selection unchanged in restoreSettings.
        final EnumSpinnerAdapter<DimmerSchedule> adapter = new EnumSpinnerAdapter<DimmerSchedule>(getActivity(), new DimmerSchedule[] { DimmerSchedule.NextScheduleBoundary, DimmerSchedule.OneHour, DimmerSchedule.TwoHours });
        this.holdDurationSpinner = (Spinner)view.findViewById(R.id.fragment_spn_dimmer_hold_duration);
        holdDurationSpinner.setAdapter(adapter);

        final EnumSpinnerAdapter<KeypadLock> lockModeAdaper = new EnumSpinnerAdapter<KeypadLock>(getActivity(), new KeypadLock[] { KeypadLock.Unlocked, KeypadLock.Locked });
        this.lockModeSpinner = (Spinner)view.findViewById(R.id.fragment_spn_dimmer_lock_mode);
        lockModeSpinner.setAdapter(lockModeAdaper);

        view.findViewById(R.id.fragment_dimmer_settings_passcode_help).setOnClickListener(this.passcodeHelpClickListener);
        view.findViewById(R.id.fragment_dimmer_hold_duration_help).setOnClickListener(this.holdDurationHelpClickListener);
        view.findViewById(R.id.fragment_dimmer_lock_mode_help).setOnClickListener(this.lockModeHelpClickListener);
        return view;
    }

    /**
     * Valid only after onCreateView. The cast holds because the adapter is built only from
     * DimmerSchedule values.
     */
    public DimmerSchedule getSelectedHoldDuration() {
        return (DimmerSchedule)this.holdDurationSpinner.getSelectedItem();
    }
    public String getPasscode() {
        // Returns the raw text, which may be empty; no format or length check is made here.
        return this.passcodeField.getText().toString();
    }
    public KeypadLock getSelectedLockMode() {
        return (KeypadLock)this.lockModeSpinner.getSelectedItem();
    }

    public void restoreSettings() {
        final SecuritySettingsHost host = (SecuritySettingsHost)getActivity();
        // These stay null when the fragment is not attached, so the passcode field is cleared and
        // both spinners keep their current selection.
        String passcode = null;
        KeypadLock lockMode = null;
        DimmerSchedule duration = null;

        if (host != null) {
            passcode = host.getPasscode();
            duration = host.getHoldDuration2();
            lockMode = host.getLockState();
        }

        // A null passcode from the host is shown as an empty field rather than as the text null.
        this.passcodeField.setText(passcode == null ? "" : passcode);
        if (duration != null) {
            final EnumSpinnerAdapter<DimmerSchedule> adapter = (EnumSpinnerAdapter<DimmerSchedule>)this.holdDurationSpinner.getAdapter();
            // Linear search by identity over the adapter's entries; enum constants are singletons,
            // so == matches the same value. Example: a host returning TwoHours selects position 2.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) == duration) {
                    // Passing false selects the entry without animating the change.
                    this.holdDurationSpinner.setSelection(i, false);
                    break;
                }
            }
        }
        if (lockMode != null) {
            final EnumSpinnerAdapter<KeypadLock> adapter = (EnumSpinnerAdapter<KeypadLock>)this.lockModeSpinner.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) == lockMode) {
                    this.lockModeSpinner.setSelection(i, false);
                    break;
                }
            }
        }
    }
}
