/*
 * Shows the hosting activity's dimmers in a list and passes row clicks and the refresh menu item
 * back to that activity, which must implement DimmerListHost. The adapter keeps its own copy of
 * the host's list, taken only when notifyDataSetChanged runs through refresh. The list therefore
 * stays empty until refresh is first called, and later changes on the host side appear only at the
 * next refresh.
 */
package app.dimmer2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetra.EntouchMobile.entity.DimmerEntity;
import com.tortetra.mobile.R;

import java.util.LinkedList;
import java.util.List;

public class DimmerListFragment extends ListFragment {
    private BaseAdapter dimmerAdapter = new BaseAdapter() {
        // Snapshot of the host's list; null before the first refresh or when no activity is
        // attached, which makes getCount return 0.
        private List<DimmerEntity> dimmers;

        @Override
        public void notifyDataSetChanged() {
            DimmerListHost activity = (DimmerListHost)getActivity();
            if (activity != null) {
                // Copied, so changes to the host's list do not alter the rows between refreshes.
                dimmers = new LinkedList<>(activity.getDimmers());
            } else {
                dimmers = null;
            }

            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dimmers == null ? 0 : dimmers.size();
        }

        @Override
        public Object getItem(int position) {
            return dimmers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            DimmerRowHolder holder = null;
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.row_dimmer_list, parent, false);
                // The holder caches the row's child views in the view tag, so recycled rows skip
                // the findViewById lookups.
                holder = new DimmerRowHolder();
                v.setTag(holder);
                holder.alertCountView = (TextView)v.findViewById(R.id.row_dimmer_txt_alert_count);
                holder.offlineView = v.findViewById(R.id.row_dimmer_offline);
                holder.nameView = (TextView)v.findViewById(R.id.row_dimmer_txt_load_name);
            }

            DimmerEntity dimmer = dimmers.get(position);
            holder = (DimmerRowHolder)v.getTag();
            // The name label shows the entity's type field.
            holder.nameView.setText(dimmer.type);

            Drawable drawable = holder.alertCountView.getBackground();
            // The background level follows the channel value, and the label caps at "100+":
            // channel 42 shows "42", channel 150 shows "100+".
            drawable.setLevel(dimmer.channel);

            holder.alertCountView.setText(dimmer.channel < 100 ? Integer.toString(dimmer.channel) : "100+");
            // The offline marker is hidden for scheduled dimmers and shown otherwise.
            holder.offlineView.setVisibility(dimmer.scheduled ? View.INVISIBLE : View.VISIBLE);

            return v;
        }
    };


    public static final DimmerListFragment newInstance() {
        return new DimmerListFragment();
    }

    public void refresh() {
        dimmerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_device, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter is attached once the list view exists; rows appear only after refresh fills
        // its snapshot.
        setListAdapter(dimmerAdapter);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }

        ((DimmerListHost)getActivity()).onRefreshRequested();
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The row's entity comes from the adapter snapshot, and its name field is passed as the
        // address argument of onDimmerSelected.
        DimmerEntity d = (DimmerEntity)l.getItemAtPosition(position);
        ((DimmerListHost)getActivity()).onDimmerSelected(d.name);
    }

    private static class DimmerRowHolder {
        public View offlineView;
        public TextView alertCountView;
        public TextView nameView;
    }

    /**
     * The hosting activity supplies the dimmer list and handles selection and refresh.
     */
    public static interface DimmerListHost {
        public List<DimmerEntity> getDimmers();
        public void onDimmerSelected(String address);
        public void onRefreshRequested();
    }

}
