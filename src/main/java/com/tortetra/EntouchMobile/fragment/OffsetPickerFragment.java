/*
 * Runs a dialog form for choosing a signed offset in minutes with three spinners: whole hours from
 * 0 to 5, minutes in 15-minute steps, and Before or After. The starting selection comes from the
 * int "Offset" argument. On Accept, the dialog finds the fragment whose tag is in the "Receiver"
 * argument and hands it the chosen offset along with the same arguments bundle. onCreateFormView
 * must run before getOffsetMinutes, because it is what assigns the spinner fields.
 */
package com.tortetra.EntouchMobile.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortetra.mobile.R;

import app.dimmer2.BaseFormDialogFragment;

import java.util.Locale;

public class OffsetPickerFragment extends BaseFormDialogFragment {
    private Spinner hourSpinner;
    private Spinner minuteSpinner;
    private Spinner beforeAfterSpinner;

    @Override
    protected View onCreateFormView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        View view = inflater.inflate(R.layout.dialog_offset_picker, parent, false);

        hourSpinner = (Spinner) view.findViewById(R.id.row_advanced_schedule_hour_spinner);
        minuteSpinner = (Spinner) view.findViewById(R.id.row_advanced_schedule_minute_spinner);
        beforeAfterSpinner = (Spinner) view.findViewById(R.id.row_advanced_schedule_before_after_spinner);

        // The hour value at each position equals the position, so an hour count can be passed
        // straight to setSelection.
        hourSpinner.setAdapter(new NumberAdapter(getActivity(), 0, 1, 2, 3, 4, 5) {
            @Override
            protected String formatLabel(int value) {
                return String.format(Locale.US, "%d hr", value);
            }
        });
        // The minute value at position i is i * 15, which is why the initial selection divides the
        // minutes by 15.
        minuteSpinner.setAdapter(new NumberAdapter(getActivity(), 0, 15, 30, 45) {
            @Override
            protected String formatLabel(int value) {
                return String.format(Locale.US, "%d min", value);
            }
        });
        // Item value 0 means Before and 1 means After; getOffsetMinutes depends on these exact
        // values.
        beforeAfterSpinner.setAdapter(new NumberAdapter(getActivity(), 0, 1) {
            @Override
            protected String formatLabel(int value) {
                return value == 0 ? "Before" : "After";
            }
        });

        // With no arguments the offset stays 0, which selects 0 hr, 0 min and After.
        int val = 0;

        Bundle args = getArguments();
        if (args != null) {
            val = args.getInt("Offset", 0);
        }

        // Both spinners work on the magnitude and beforeAfterSpinner carries the sign. For
        // example, -95 gives hour position 1, minute position 35 / 15 = 2 (30 min) and Before, so
        // leftover minutes that are not a multiple of 15 are rounded down. Passing false sets the
        // selection without animation.
        hourSpinner.setSelection(Math.abs(val) / 60, false);
        minuteSpinner.setSelection(Math.abs(val) % 60 / 15, false);
        // Zero counts as After, not Before.
        beforeAfterSpinner.setSelection(val < 0 ? 0 : 1, false);

        return view;
    }

    @Override
    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
        return super.buildDialog(savedInstanceState)
                .setTitle("Offset")
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle args = getArguments();
                        if (args != null) {
                            String receiverTag = args.getString("Receiver");
                            // The receiver must have been added to the same FragmentManager under
                            // this tag, and it must implement OffsetReceiver or the cast throws.
                            // If no fragment is found, Accept does nothing.
                            OffsetReceiver receiver = (OffsetReceiver) getFragmentManager().findFragmentByTag(receiverTag);
                            if (receiver != null) {
                                // The original arguments are passed back so the receiver can tell
                                // which request this result answers.
                                receiver.onOffsetPicked(getOffsetMinutes(), args);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.bttn_cancel, null);
    }

    /**
     * Combines the three selected item values. For example, 1 hr, 30 min and Before give 1 * 60 +
     * 30 = 90, negated to -90.
     */
    public int getOffsetMinutes() {
        int hours = (Integer) hourSpinner.getSelectedItem();
        int minutes = (Integer) minuteSpinner.getSelectedItem();
        int before = (Integer) beforeAfterSpinner.getSelectedItem();
        int val = hours * 60 + minutes;
        // "Before" yields a negative offset
        val *= before == 0 ? -1 : 1;
        return val;
    }

    /**
     * Each selected item is the boxed Integer value, which getOffsetMinutes unboxes. Each
     * anonymous subclass supplies its own display label.
     */
    private static abstract class NumberAdapter extends BaseAdapter {

        private int[] values;
        private Context context;

        public NumberAdapter(Context context, int... values) {
            this.values = values;
            this.context = context;
        }

        protected abstract String formatLabel(int value);

        @Override
        public int getCount() {
            return values.length;
        }

        @Override
        public Object getItem(int position) {
            return values[position];
        }

        @Override
        public long getItemId(int position) {
            // The item id is the value itself, not the position.
            return (long) values[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is. The cast below relies on simple_list_item_1 having a
            // TextView as its root.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            String s = formatLabel(values[position]);
            ((TextView) convertView).setText(s);

            return convertView;

        }
    }

    /**
     * Implemented by the fragment that receives the chosen offset; the minute offset is negative
     * for Before.
     */
    interface OffsetReceiver {
        void onOffsetPicked(int minuteOffset, Bundle offsetArgs);
    }
}
