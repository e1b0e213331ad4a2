/*
 * Shows a fixed four-entry menu for one load: zones, alerts, schedule and graphs. The alerts entry
 * carries a badge with the load's alert count, read through a cursor loader. The load id comes
 * from the fragment arguments set by newInstance, and taps are forwarded with that id to the
 * activity, cast to LoadTabsHost.
 */
package app.dimmer2;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;

import app.adapters.LoadTabsAdapter;
import android.support.v4.content.Loader;

public class LoadTabsFragment extends ListFragment {
    /**
     * Long.MIN_VALUE marks "no id". onCreateView throws if the arguments leave it unchanged.
     */
    private long loadId = Long.MIN_VALUE;
    private LoadTabsAdapter tabAdapter;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle args) {
            // loadId is read when the loader is created, so it must be set in onCreateView before
            // initLoader runs.
            return TableQuery.forTable(EntouchContract.LightLoadTable.class)
                    .setProjection("AlertCount")
                    .where("_id = ?", loadId)
                    .loader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // When the cursor has no row for this load, the badge shows 0.
            int alertCount = 0;

            if (cursor.moveToFirst()) {
                alertCount = cursor.getInt(0);
            }

            // Only the entry with item id 1, the alerts entry, gets the badge, and the loop stops
            // at the first match.
            for (LoadTabsAdapter.MenuItem2 mi : tabAdapter.getItems()) {
                if (mi.itemId == 1) {
                    mi.badge = alertCount;
                    break;
                }
            }

            tabAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    public static LoadTabsFragment newInstance(long loadId) {
        LoadTabsFragment loadTabsFragment = new LoadTabsFragment();

        Bundle extras = new Bundle(1);
        extras.putLong("LoadId", loadId);

        loadTabsFragment.setArguments(extras);
        return loadTabsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            loadId = getArguments().getLong("LoadId", loadId);
        }

        if (loadId == Long.MIN_VALUE) {
            throw new IllegalArgumentException("No load id provided");
        }

        tabAdapter = new LoadTabsAdapter(getActivity());
        // The item ids 0 to 3 are the values dispatched in onListItemClick and matched by the
        // badge update.
        tabAdapter.setItems(
                new LoadTabsAdapter.MenuItem2("Zones", 0),
                new LoadTabsAdapter.MenuItem2("Alerts", 1, 0),
                new LoadTabsAdapter.MenuItem2("Schedule", 2),
                new LoadTabsAdapter.MenuItem2("Graphs", 3)
        );

        final View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        setListAdapter(tabAdapter);
        // The fragment's own loader manager runs loader 0, and onLoadFinished expects tabAdapter
        // to be set by then.
        getLoaderManager().initLoader(0, null, loaderCallbacks);

        return view;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int i, long l) {
        super.onListItemClick(listView, view, i, l);
        final LoadTabsAdapter.MenuItem2 item = (LoadTabsAdapter.MenuItem2) listView.getItemAtPosition(i);
        final LoadTabsHost host = (LoadTabsHost) getActivity();

        // Item ids outside 0 to 3 fall through with no host call.
        switch (item.itemId) {
            case 0:
                host.onZonesSelected(loadId);
                break;
            case 1:
                host.onAlertsSelected(loadId);
                break;
            case 2:
                host.onScheduleSelected(loadId);
                break;
            case 3:
                host.onGraphsSelected(loadId);
                break;
        }
    }

    public interface LoadTabsHost {
        void onZonesSelected(long loadId);

        void onAlertsSelected(long loadId);

        void onScheduleSelected(long loadId);

        void onGraphsSelected(long loadId);
    }
}
