/*
 * Shows an array of enum constants as rows of a spinner or list. Each row view, and each drop-down
 * row, reuses the view it is given or else inflates the platform simple_list_item_1 layout, then
 * sets its text1 to the constant's toString. The constants come from an enum class or from a given
 * array and are set only at construction. A null array counts as zero items in both getCount and
 * isEmpty. Observers are kept in a DataSetObservable.
 */
package app.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class EnumSpinnerAdapter<X extends Enum>
    implements Adapter, SpinnerAdapter, ListAdapter {

    private Context context;
    private X[] constants;

    private DataSetObservable dataSetObservable;

    /**
     * Takes the constants, in declaration order, from the class's getEnumConstants.
     */
    public EnumSpinnerAdapter(Context context, Class<X> constants) {
        this(context, constants.getEnumConstants());
    }

    public EnumSpinnerAdapter(Context context, X[] constants) {
        this.context = context;
        this.constants = constants;

        dataSetObservable = new DataSetObservable();
    }

    @Override
    public X getItem(int i) {
        // An index outside the array, or a null array, throws rather than returning null.
        return constants[i];
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return constants != null ? constants.length : 0;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }

        TextView label = (TextView) view.findViewById(android.R.id.text1);
        label.setText(getItem(i).toString());

        return view;
    }

    @Override
    public long getItemId(int i) {
        // Enum.hashCode is the object's identity hash, and each constant is a single object. The
        // id therefore stays the same for a row while the process lives, which hasStableIds relies
        // on, but it can differ between runs.
        return constants[i].hashCode();
    }

    @Override
    public int getItemViewType(int i) {
        // There is only one layout, so every row has type 0, matching getViewTypeCount.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }

        TextView label = (TextView) view.findViewById(android.R.id.text1);
        label.setText(getItem(i).toString());

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return constants == null || constants.length == 0;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        dataSetObservable.registerObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        dataSetObservable.unregisterObserver(dataSetObserver);
    }

}
