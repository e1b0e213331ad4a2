/*
 * Edits an optional light-level override for a dimmer. A two-entry spinner chooses between leaving
 * the level alone and overriding it. Only when Override is chosen are the hold-duration and
 * light-level sections shown, and only then do getHoldDuration and getLightLevel return values
 * instead of null. onCreateView wires up the three spinners and help buttons; onViewCreated hides
 * the optional sections, and restoreSettings then preselects the level and duration the hosting
 * activity reports through DimmerSettingsHost.
 */
package app.dimmer2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.tortetra.mobile.R;

import model.DimmerHoldDuration;
import app.adapters.EnumSpinnerAdapter;

public class DimmerSettingsFragment extends Fragment {
    /**
     * The hosting activity must implement this interface. It is cast from getActivity(), so any
     * other activity type fails with a ClassCastException.
     */
    public interface DimmerSettingsHost {
        Integer getLevel();
        DimmerHoldDuration getHoldDuration();
        void showHelp(int titleResource, int messageResource);
    }

    private Spinner overrideSpinner;
    private Spinner holdDurationSpinner;
    private Spinner lightLevelSpinner;

    private AdapterView.OnItemSelectedListener overrideSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Position 0 is Leave As-is and hides the sections; position 1, Override, shows them.
            setSectionsVisible(position != 0);
        }
        @Override
        public void onNothingSelected(final AdapterView<?> parent) { }

    };
    /**
     * Uses the same title string as the light-level help, but a different message.
     */
    private View.OnClickListener overrideHelpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            ((DimmerSettingsHost)DimmerSettingsFragment.this.getActivity()).showHelp(R.string.edit_dimmer_light_level_title, R.string.edit_dimmer_light_level_override_message);

        }
    };
    private View.OnClickListener holdDurationHelpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            ((DimmerSettingsHost)DimmerSettingsFragment.this.getActivity()).showHelp(R.string.edit_dimmer_override_duration_title, R.string.edit_dimmer_override_duration_message);

        }
    };
    private View.OnClickListener lightLevelHelpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            ((DimmerSettingsHost)DimmerSettingsFragment.this.getActivity()).showHelp(R.string.edit_dimmer_light_level_title, R.string.edit_dimmer_light_level_message);

        }
    };

    /**
     * Shows or hides the labels and containers for the duration and level choices. It finds them
     * through getView(), so it must only run while the fragment's view exists; otherwise root is
     * null and the lookup throws.
     */
    private void setSectionsVisible(final boolean visible) {
        final int[] sections = new int[] {
                R.id.dimmer_settings_override_duration_label,
                R.id.override_duration_section,
                R.id.dimmer_settings_light_level_label,
                R.id.light_level_section,
        };
        final View root = this.getView();

        for (final int id : sections) {
            root.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // The sections start hidden to match the override spinner's first entry, Leave As-is.
        // restoreSettings never sets the override spinner, so restoring a level or duration does
        // not reveal them.
        this.setSectionsVisible(false);
        this.restoreSettings();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dimmer_settings, container, false);

        final EnumSpinnerAdapter<DimmerHoldDuration> adapter = new EnumSpinnerAdapter<DimmerHoldDuration>(getActivity(), new DimmerHoldDuration[] { DimmerHoldDuration.NextScheduleBoundary, DimmerHoldDuration.Hold1Hour, DimmerHoldDuration.Hold2Hours });
        this.holdDurationSpinner = (Spinner)view.findViewById(R.id.fragment_spn_dimmer_hold_duration);
        holdDurationSpinner.setAdapter(adapter);

        // Offers levels from 100 down to 10 in steps of 5, 19 entries in all. A host level outside
        // this list, such as 12, leaves the spinner's selection unchanged.
        @SuppressWarnings("unchecked")
        final ArrayAdapter<Integer> levelAdapter = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_list_item_1, new Integer[] { 100, 95, 90, 85, 80, 75, 70, 65, 60, 55, 50, 45, 40, 35, 30, 25, 20, 15, 10 });
        this.lightLevelSpinner = (Spinner)view.findViewById(R.id.fragment_spn_dimmer_light_level);
        lightLevelSpinner.setAdapter(levelAdapter);

        this.overrideSpinner = (Spinner)view.findViewById(R.id.fragment_spn_dimmer_do_override_level);
        // Entry order matters: getHoldDuration, getLightLevel and the selection listener all treat
        // position 0 as no override.
        final ArrayAdapter<String> toggleAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[] { "Leave As-is", "Override" });
        overrideSpinner.setAdapter(toggleAdapter);
        overrideSpinner.setOnItemSelectedListener(overrideSelectionListener);

        view.findViewById(R.id.fragment_dimmer_settings_do_override_help).setOnClickListener(overrideHelpClickListener);
        view.findViewById(R.id.fragment_dimmer_override_duration_help).setOnClickListener(holdDurationHelpClickListener);
        view.findViewById(R.id.fragment_dimmer_light_level_help).setOnClickListener(lightLevelHelpClickListener);

        return view;
    }

    public DimmerHoldDuration getHoldDuration() {
        // Null means no override was chosen, even if the hidden duration spinner still has a
        // selection.
        if (this.overrideSpinner.getSelectedItemPosition() == 0) return null;
        return (DimmerHoldDuration)this.holdDurationSpinner.getSelectedItem();
    }

    public Integer getLightLevel() {
        if (this.overrideSpinner.getSelectedItemPosition() == 0) return null;
        // Example: with Override chosen and the fourth entry selected, this returns 85.
        return (Integer)this.lightLevelSpinner.getSelectedItem();
    }

    public void restoreSettings() {
        final DimmerSettingsHost host = (DimmerSettingsHost)getActivity();
        // Both stay null when the fragment is detached, leaving the spinners as they are.
        Integer level = null;
        DimmerHoldDuration duration = null;

        if (host != null) {
            level = host.getLevel();
            duration = host.getHoldDuration();
        }

        if (level != null) {
            final ArrayAdapter<Integer> adapter = (ArrayAdapter<Integer>)this.lightLevelSpinner.getAdapter();
            // Scans for the entry matching the host's level and selects it without animation; with
            // no match, the selection stays as it was.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) == level) {
                    this.lightLevelSpinner.setSelection(i, false);
                    break;
                }
            }
        }
        if (duration != null) {
            final EnumSpinnerAdapter<DimmerHoldDuration> adapter = (EnumSpinnerAdapter<DimmerHoldDuration>)this.holdDurationSpinner.getAdapter();

            // Same search as for the level; enum constants are unique, so == finds the entry.
            // Example: Hold1Hour selects position 1.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) == duration) {
                    this.holdDurationSpinner.setSelection(i, false);
                    break;
                }
            }
        }

    }
}
