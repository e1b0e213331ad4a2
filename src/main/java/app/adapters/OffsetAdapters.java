/*
 * Groups three small spinner adapters for choosing an offset: before or after, a number of
 * minutes, and a number of hours. Each collapsed row inflates or reuses simple_list_item_1 through
 * the shared inflateOrReuse helper and writes a short label. Each drop-down row gets its view from
 * BaseAdapter.getDropDownView, which calls getView, and then overwrites the text with a longer
 * label. The outer abstract class holds only that private helper and the nested adapters, so it
 * serves as a namespace.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Locale;

public abstract class OffsetAdapters {
    /**
     * Inflating with attachToRoot false uses the parent only for layout params. The list adds the
     * view itself.
     */
    private static final View inflateOrReuse(View convertView, Context context, int layout, ViewGroup parent) {
        return convertView == null ?
            LayoutInflater.from(context).inflate(layout, parent, false)
            :
            convertView;
    }

    public static class BeforeAfterAdapter extends BaseAdapter {
        private Context context;

        public BeforeAfterAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            // The item is a Boolean: true for position 0 (before) and false for position 1
            // (after).
            return position == 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final boolean before = position == 0;

            convertView = inflateOrReuse(convertView, context, android.R.layout.simple_list_item_1, parent);

            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(before ? "Before" : "After");

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            final boolean before = position == 0;

            // Because getView already inflated simple_list_item_1, text1 is present here. Its
            // short label is then replaced.
            convertView = super.getDropDownView(position, convertView, parent);

            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(before ? "Before" : "After");

            return convertView;
        }
    }

    public static class MinuteAdapter extends BaseAdapter {
        private Context context;
        private short[] durations;

        public MinuteAdapter(Context context) {
            // The default choices are 0, 15, 30 and 45 minutes.
            this(context, (short) 0, (short) 15, (short) 30, (short) 45);
        }

        public MinuteAdapter(Context context, short... durations) {
            this.context = context;
            this.durations = durations;
        }

        @Override
        public int getCount() {
            return durations != null ? durations.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return durations[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the duration itself, so repeated durations give repeated ids.
            return durations[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            short duration = durations[position];

            convertView = inflateOrReuse(convertView, context, android.R.layout.simple_list_item_1, parent);

            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            // Locale.US keeps ASCII digits on any device. For example, 30 appears as "30 min"
            // collapsed and "30 minutes" in the drop-down.
            text.setText(String.format(Locale.US, "%d min", duration));

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            short duration = durations[position];

            convertView = super.getDropDownView(position, convertView, parent);

            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(String.format(Locale.US, "%d minutes", duration));

            return convertView;
        }
    }

    public static class HourAdapter extends BaseAdapter {
        private Context context;
        private short[] hours;

        public HourAdapter(Context context) {
            // The default choices are 0 through 5 hours.
            this(context, (short) 0, (short) 1, (short) 2, (short) 3, (short) 4, (short) 5);
        }

        public HourAdapter(Context context, short... hours) {
            this.context = context;
            this.hours = hours;
        }

        @Override
        public int getCount() {
            return hours != null ? hours.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return hours[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the hour count itself, so repeated values give repeated ids.
            return hours[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            short hour = hours[position];

            convertView = inflateOrReuse(convertView, context, android.R.layout.simple_list_item_1, parent);

            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setText(String.format(Locale.US, "%d hr", hour));

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            short hour = hours[position];

            convertView = super.getDropDownView(position, convertView, parent);

            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            // Only exactly 1 takes the singular form: 1 gives "1 hour", while 0 gives "0 hours"
            // and 2 gives "2 hours".
            text.setText(String.format(Locale.US, hour == 1 ? "%d hour" : "%d hours", hour));

            return convertView;
        }
    }
}
