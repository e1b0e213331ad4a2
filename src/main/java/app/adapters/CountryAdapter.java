/*
 * Backs a spinner with two parallel arrays: names supply each row's text and codes supply getItem,
 * with the row count taken from codes. getView and getDropDownView both delegate to bindName and
 * differ only in the platform layout inflated for the closed and open states.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists countries in a spinner: rows show the names, items are the matching country codes.
 */
public class CountryAdapter extends BaseAdapter {

    private Context context;
    private String[] names;
    private String[] codes;

    public CountryAdapter(Context context, String[] names, String[] codes) {
        this.context = context;
        this.names = names;
        this.codes = codes;
    }

    @Override
    public int getCount() {
        // The count comes from codes, so names must be at least as long, or bindName throws
        // ArrayIndexOutOfBoundsException for the extra rows.
        return codes != null ? codes.length : 0;
    }

    @Override
    public String getItem(int i) {
        return codes[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return bindName(i, view, viewGroup, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return bindName(i, view, viewGroup, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindName(int i, View view, ViewGroup viewGroup, int layout) {
        if (view == null) {
            // A recycled view is reused as is; attachToRoot is false because the spinner adds the
            // returned view itself.
            view = LayoutInflater.from(context).inflate(layout, viewGroup, false);
        }

        // Both platform spinner layouts have a TextView with id text1.
        TextView label = (TextView) view.findViewById(android.R.id.text1);
        label.setText(names[i]);
        return view;
    }
}
