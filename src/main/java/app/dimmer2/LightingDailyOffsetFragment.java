/*
 * Edits a per-weekday time offset for a lighting event, kept as hours, minutes and a before/after
 * flag for each of the seven days. onCreate fills these arrays from the signed minute values in
 * the arguments, or from the saved instance state when the fragment is re-created.
 * EditLightingDailyOffsetView reads the arrays through offsetAdapter and writes the user's changes
 * back through offsetHandler. The host implements OffsetFragmentHost; it is told to apply from the
 * dialog's Apply button or an Apply menu item, and then reads the result through
 * getDailyOffsetMinutes and getPeriod.
 */
package app.dimmer2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.tortetra.EntouchMobile.business.view.EditLightingDailyOffsetView;
import com.tortetra.mobile.R;

import app.common.DayOfWeek;
import lighting.LightState;
import model.ShadeAction;

public class LightingDailyOffsetFragment extends BaseFormDialogFragment {
    /**
     * Indexed by DayOfWeek.index, one slot per day; all three arrays must keep seven entries and
     * stay aligned by index.
     */
    private int[] offsetHours = new int[] {0, 0, 0, 0, 0, 0, 0};
    private int[] offsetMinutes = new int[] {0, 0, 0, 0, 0, 0, 0};
    private boolean[] offsetBeforeAfter = new boolean[] { false, false, false, false, false, false, false };
    /**
     * Read from the Period argument, defaulting to 0, and returned unchanged by getPeriod; nothing
     * here edits it.
     */
    private byte period;
    private LightState lightingState;
    private ShadeAction event;

    /**
     * Called by the view as the user edits a day. It only stores the new part, and the combined
     * signed minutes are worked out later in getDailyOffsetMinutes.
     */
    EditLightingDailyOffsetView.LightingOffsetHandler offsetHandler = new EditLightingDailyOffsetView.LightingOffsetHandler() {
        @Override
        public void onMinuteOffsetChanged(final DayOfWeek weekday, final int value) {
            offsetMinutes[weekday.index] = value;
        }
        @Override
        public void onHourOffsetChanged(final DayOfWeek weekday, final int value) {
            offsetHours[weekday.index] = value;
        }
        @Override
        public void onBeforeChanged(final DayOfWeek weekday, final boolean value) {
            offsetBeforeAfter[weekday.index] = value;
        }
    };
    EditLightingDailyOffsetView.LightingOffsetProvider offsetAdapter = new EditLightingDailyOffsetView.LightingOffsetProvider() {

        @Override
        public boolean isBefore(final DayOfWeek weekday) {
            return offsetBeforeAfter[weekday.index];
        }

        @Override
        public int getOffsetHours(final DayOfWeek weekday) {
            return offsetHours[weekday.index];
        }

        // The event and the light state are the same for every day; the weekday argument is
        // ignored.
        @Override
        public ShadeAction getEvent(final DayOfWeek weekday) {
            return event;
        }

        @Override
        public LightState getLightState(final DayOfWeek weekday) {
            return lightingState;
        }

        @Override
        public int getOffsetMinutes(final DayOfWeek weekday) {
            return offsetMinutes[weekday.index];
        }
    };
    private EditLightingDailyOffsetView offsetView;

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the edited offsets are saved; period, state and event are read from the arguments
        // again in onCreate.
        outState.putIntArray("OffsetHours", this.offsetHours);
        outState.putIntArray("OffsetMinutes", this.offsetMinutes);
        outState.putBooleanArray("OffsetBeforeAfter", this.offsetBeforeAfter);
    }

    @Override
    protected View onCreateFormView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view gets both the handler and the provider, so it shows and changes the same three
        // arrays.
        offsetView = (EditLightingDailyOffsetView)inflater.inflate(R.layout.fragment_edit_lighting_daily_offset, container, false);
        offsetView.setHandler(offsetHandler);
        offsetView.setAdapter(offsetAdapter);
        return offsetView;
    }

    @Override
    protected AlertDialog.Builder buildDialog(final Bundle savedInstanceState) {
        // Apply only calls the host's onApply; the host must then read the offsets from this
        // fragment.
        return super.buildDialog(savedInstanceState)
                .setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        ((OffsetFragmentHost)getActivity()).onApply();
                    }
                });
    }

    // Signed total minutes per day; the sign follows the before/after flag
    public int[] getDailyOffsetMinutes() {
        // Reverses the conversion in onCreate. A before flag with 0 h 0 min yields 0, which
        // onCreate later reads back as after.
        final int[] minutes = new int[7];
        for (int i = 0; i < minutes.length; i++) {
            // Example: 1 h 30 min marked before gives -90, and the same offset marked after gives
            // 90.
            minutes[i] = ((this.offsetHours[i] * 60) + this.offsetMinutes[i]) * (this.offsetBeforeAfter[i] ? -1 : 1);
        }
        return minutes;
    }

    public byte getPeriod() {
        return this.period;
    }

    /**
     * Returns null, so no subtitle text is supplied.
     */
    public String getSubtitle() {
        return null;
    }

    public interface OffsetFragmentHost {
        void onApply();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = this.getArguments();
        // Defaults to seven zeros, which give zero offsets marked after when there are no
        // arguments.
        int[] minutes = new int[] { 0, 0, 0, 0, 0, 0, 0 };
        this.period = 0;

        if (args != null) {
            minutes = args.getIntArray("DailyOffset");
            this.lightingState = (LightState)args.getSerializable("LightingState");
            this.event = (ShadeAction)args.getSerializable("Event");
            this.period = args.getByte("Period", this.period);
        }

        // Rejects a DailyOffset array of the wrong size, since the loop below reads exactly seven
        // entries.
        if (minutes.length != 7) {
            throw new IllegalArgumentException("You must supply an offset for each day");
        }

        // Saved values take precedence over the arguments, so edits made before the fragment is
        // re-created survive it.
        if (savedInstanceState != null) {
            this.offsetHours = savedInstanceState.getIntArray("OffsetHours");
            this.offsetMinutes = savedInstanceState.getIntArray("OffsetMinutes");
            this.offsetBeforeAfter = savedInstanceState.getBooleanArray("OffsetBeforeAfter");
        }
        else {
            for (int i = 0; i < 7; i++) {
                final int asMinutes = minutes[i];
                // Negative values mean before; zero and positive values mean after. Example: 75
                // gives after, 1 h 15 min.
                this.offsetBeforeAfter[i] = asMinutes < 0;
                // Example: -135 sets before; 135 / 60 gives 2 hours, and 135 % 60 gives 15
                // minutes.
                this.offsetHours[i] = Math.abs(asMinutes) / 60;
                this.offsetMinutes[i] = Math.abs(asMinutes) % 60;
            }
        }

        // Missing state or event arguments fall back to NotUsed and Open, so the provider never
        // returns null for them.
        if (this.lightingState == null) this.lightingState = LightState.NotUsed;
        if (this.event == null) this.event = ShadeAction.Open;

        // Options menu items are enabled only when the fragment is not shown as a dialog,
        // which is what getShowsDialog reports; in dialog form the Apply button does the same job.
        setHasOptionsMenu(!this.getShowsDialog());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item calls the same onApply as the dialog's Apply button; returning true marks the
        // click as handled.
        final MenuItem applyItem = menu.add(R.string.apply);
        MenuItemCompat.setShowAsAction(applyItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        applyItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                ((OffsetFragmentHost)LightingDailyOffsetFragment.this.getActivity()).onApply();
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Drops the reference to the destroyed view so the fragment does not keep it after the
        // view is gone.
        this.offsetView = null;
        super.onDestroyView();
    }
}
