/*
 * Shows the light loads of one facility as a list, filled by a cursor loader that is filtered on
 * the facility id. newInstance stores the id in the fragment arguments. onCreateView checks that
 * id, installs an empty DeviceCursorAdapter, and then starts loader 0 with its own argument
 * bundle. Loader results are swapped into that adapter. Row taps and the refresh menu item are
 * passed to the hosting activity, which is cast to DeviceListHost.
 */
package app.dimmer2;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import android.support.v4.content.Loader;

public class DeviceListFragment extends ListFragment {
    /**
     * bindView reads these columns by position: 1 is the name, 2 the alert count and 3 the
     * connection flag. Reordering them means changing those indices. CursorAdapter needs the "_id"
     * column, and its value becomes the row id passed to onListItemClick.
     */
    static final String[] PROJECTION = {
            "_id",
            "Name",
            "AlertCount",
            "IsConnected",
            "MacAddress"
    };

    private LoaderManager.LoaderCallbacks<Cursor> deviceLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle args) {
            // The id comes from the loader bundle built in onCreateView, not from the fragment
            // arguments.
            long facilityId = args.getLong("FacilityId");

            return TableQuery.forTable(EntouchContract.LightLoadTable.class)
                    .setProjection(PROJECTION)
                    .where("FacilityId = ?", Long.toString(facilityId))
                    .loader(getActivity());
        }

        // changeCursor closes the cursor it replaces. Each new load result therefore releases the
        // previous one.
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            ((DeviceCursorAdapter) getListAdapter()).changeCursor(cursor);
        }

        // Passing null drops the adapter's reference before the loader closes the cursor it handed
        // out.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            ((DeviceCursorAdapter) getListAdapter()).changeCursor(null);
        }
    };

    public static final DeviceListFragment newInstance(long facilityId) {
        Bundle args = new Bundle(1);
        args.putLong("FacilityId", facilityId);

        final DeviceListFragment f = new DeviceListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_device, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Long.MIN_VALUE is a sentinel that separates an absent key from any real id. This
        // includes 0, which getLong would otherwise return for a missing key.
        final long facilityId = getArguments().getLong("FacilityId", Long.MIN_VALUE);
        if (facilityId == Long.MIN_VALUE) {
            throw new IllegalArgumentException("No FacilityId provided");
        }

        final View v = super.onCreateView(layoutInflater, viewGroup, bundle);
        // The adapter must exist before initLoader, because the callbacks cast getListAdapter()
        // and a cached result can be delivered right away.
        setListAdapter(new DeviceCursorAdapter(getActivity()));

        final Bundle loaderArgs = new Bundle(1);
        loaderArgs.putLong("FacilityId", facilityId);
        // This uses the activity's loader manager under id 0. initLoader reuses an existing loader
        // with that id instead of creating a new one.
        getActivity().getSupportLoaderManager().initLoader(0, loaderArgs, deviceLoaderCallbacks);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            ((DeviceListHost) getActivity()).onRefresh();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ((DeviceListHost) getActivity()).onDeviceSelected(id);
    }

    /**
     * Cached child views stored as the row's tag, so bindView avoids repeated findViewById
     * lookups.
     */
    private static class DeviceViewHolder {
        public TextView nameView;
        public View offlineView;
        public TextView alertCountView;
    }

    private static class DeviceCursorAdapter extends CursorAdapter {
        public DeviceCursorAdapter(Context context) {
            // The adapter starts with no cursor and auto-requery off, and it stays empty until
            // onLoadFinished supplies data.
            super(context, null, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final DeviceViewHolder vh = (DeviceViewHolder) view.getTag();
            vh.nameView.setText(cursor.getString(1));

            int alertCount = cursor.getInt(2);
            // The alert count is used as the drawable level, so a level-aware background can
            // change its look with the count.
            vh.alertCountView.getBackground().setLevel(alertCount);
            // For example, a count of 7 shows "7", while 100 or 150 shows "100+".
            vh.alertCountView.setText(alertCount < 100
                    ? Integer.toString(alertCount)
                    : "100+");

            // Only a flag value of 1 hides the offline marker, and any other value shows it.
            // INVISIBLE keeps the marker's space in the row layout.
            vh.offlineView.setVisibility(cursor.getShort(3) == 1
                    ? View.INVISIBLE
                    : View.VISIBLE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            final View newView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.row_light_load_list, viewGroup, false);

            final DeviceViewHolder dvh = new DeviceViewHolder();
            // bindView gets its holder back through this tag, so the tag must be set on every view
            // this adapter creates.
            newView.setTag(dvh);

            dvh.alertCountView = (TextView) newView.findViewById(R.id.row_light_load_txt_alert_count);
            dvh.offlineView = newView.findViewById(R.id.row_light_load_offline);
            dvh.nameView = (TextView) newView.findViewById(R.id.row_light_load_txt_load_name);

            return newView;
        }
    }

    public interface DeviceListHost {
        void onRefresh();

        void onDeviceSelected(long loadId);
    }
}
