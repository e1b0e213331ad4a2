/*
 * Lists menu rows, each with a label, an id and an optional badge count. setItems replaces the
 * whole array and notifies observers so the list redraws. Rows without a badge use one layout and
 * rows with a badge use another layout that has a badge view. Separate view types ensure a
 * recycled view always has the layout its row needs.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortetra.mobile.R;

public class LoadTabsAdapter extends BaseAdapter {
    private Context context;
    private MenuItem2[] items;

    public LoadTabsAdapter(Context context) {
        this.context = context;
    }

    public MenuItem2[] getItems() {
        return items;
    }

    public void setItems(MenuItem2... items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        // The row id is the item's itemId, so two items with the same itemId share an id.
        return items[i].itemId;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        MenuItem2 item = (MenuItem2) getItem(position);

        // Type 0 is a null badge and type 1 is any badge. Both stay below getViewTypeCount's 2.
        return item.badge == null ? 0 : 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MenuItem2 item = (MenuItem2) getItem(i);

        // The list passes back only views of the same type, so a reused view already has the right
        // layout.
        if (view == null) {
            int layoutId = getItemViewType(i) == 0 ?
                R.layout.row_device_details
                :
                R.layout.row_device_details_with_badge;

            view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
        }

        TextView devicesHeader = (TextView) view.findViewById(R.id.label);
        devicesHeader.setText(item.label);

        TextView deviceCount = (TextView) view.findViewById(R.id.badge);
        // Only the badge layout has R.id.badge, and that layout is only chosen when badge is
        // non-null. For example, a badge of 150 shows "100+" while 7 shows "7". The background
        // level still gets the uncapped count, such as 150.
        if (deviceCount != null) {
            deviceCount.setText(item.badge > 100 ? "100+" : item.badge.toString());
            deviceCount.getBackground().setLevel(item.badge);
        }

        return view;
    }

    public static class MenuItem2 {
        public final String label;
        public final int itemId;
        /**
         * Badge is mutable and may be null. null selects the plain layout through getItemViewType.
         */
        public Integer badge;

        public MenuItem2(String label, int itemId) {
            this.label = label;
            this.itemId = itemId;
        }

        public MenuItem2(String label, int itemId, Integer badge) {
            this(label, itemId);

            this.badge = badge;
        }
    }
}
