package app.dimmer2;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.solvolor.library.common.Restful.Request.LightLoadRequest;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import java.util.LinkedList;
import java.util.List;

/**
 * List fragment showing the relays of one light load. Each row has a switch that, after
 * confirmation, sends an update request for that relay.
 */
public class LightLoadFragment extends ListFragment {

    /**
     * Set from the first cursor row in onLoadFinished and used as the target of every update
     * request, so it stays null until the first load completes.
     */
    private String macAddress;

    /**
     * Columns that must be retrieved from the database when generating the
     * cursor
     * 
     * @see #loaderCallbacks
     * @category Static Data
     */
    static final String[] relayColumns = new String[] { "MacAddress", "RelaysInUse", "Relay1IsOn", "Relay1Name", "Relay2IsOn", "Relay2Name", "Relay3IsOn", "Relay3Name", "Relay4IsOn",
            "Relay4Name", };

    /**
     * Stores the load's row id under "LoadId". onCreateView throws if that argument is missing.
     */
    public static LightLoadFragment newInstance(long lightLoadId) {
        LightLoadFragment instance = new LightLoadFragment();
        Bundle args = new Bundle(1);
        args.putLong("LoadId", lightLoadId);
        instance.setArguments(args);
        return instance;
    }

    /**
     * relay is the list position, not the hardware relay; the item's relayIndex (0 to 3) picks the
     * setter. With relays 1 and 3 in use, position 1 holds relayIndex 2 and calls
     * setRelay3LightOn.
     */
    final void setRelayState(int relay, boolean value) {
        LightLoadRequest.Update request = new LightLoadRequest.Update(macAddress);
        switch (((RelayItem) getListAdapter().getItem(relay)).relayIndex) {
        case 0:
            request.setRelay1LightOn(value);
            break;
        case 1:
            request.setRelay2LightOn(value);
            break;
        case 2:
            request.setRelay3LightOn(value);
            break;
        case 3:
            request.setRelay4LightOn(value);
            break;
        }
        // The host activity must be an EntouchActivity, or this cast fails.
        EntouchActivity activity = (EntouchActivity) getActivity();
        activity.showPleaseWait(R.string.title_please_wait, R.string.load_relay_updating_value);
        activity.sendRequest(request);
    }

    /**
     * Called when creating the list fragment's view.
     * 
     * <p>
     * Ensures the "LoadId" argument was sent, then attaches the relay
     * addapter and loads the content of the requested load from the database.
     * 
     * @see #loaderCallbacks
     * @listens Fragment:onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Long.MIN_VALUE marks a missing argument, so an id equal to it is rejected too.
        long lightLoadId = args.getLong("LoadId", Long.MIN_VALUE);

        if (lightLoadId == Long.MIN_VALUE) {
            throw new IllegalArgumentException("No Light Id provided");
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter is set before the loader starts, so onLoadFinished always finds a
        // RelayAdapter to fill.
        setListAdapter(new RelayAdapter(getActivity()));

        Bundle loaderArgs = new Bundle(1);
        // Passed as a string because it is bound as the selection argument of "_id = ?".
        loaderArgs.putString("LoadId", Long.toString(lightLoadId));

        // Uses this fragment's loader manager with id 0x111. initLoader reuses this fragment's
        // existing loader with that id instead of querying again.
        getLoaderManager().initLoader(0x111, loaderArgs, loaderCallbacks);
        return view;
    }

    class RelayAdapter extends ArrayAdapter<RelayItem> {

        /** Owning fragment, used by the row listeners. */
        final LightLoadFragment fragment = LightLoadFragment.this;

        public RelayAdapter(Context context) {
            super(context, R.layout.row_light_load_relay, R.id.row_light_load_txt_load_relay_name, new LinkedList<RelayItem>());
        }

        /**
         * Replaces all rows with one change notification. Notification is off during clear and add
         * so the list is not redrawn for each step.
         */
        public void updateItems(List<RelayItem> items) {
            setNotifyOnChange(false);
            this.clear();

            for (RelayItem item : items) {
                add(item);
            }

            setNotifyOnChange(true);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass fills the name text from RelayItem.toString, which is the label.
            View view = super.getView(position, convertView, parent);
            RelayItem item = (RelayItem) getItem(position);
            CompoundButton button = (CompoundButton) view.findViewById(R.id.row_light_load_relay_switch);
            button.setChecked(item.on);
            // A new listener is bound on every call because recycled rows get a different position
            // and item.
            button.setOnTouchListener(new RelayTouchListener(this, button, item, position));
            return view;
        }
    }

    static class RelayItem {
        public String label;
        public boolean on;
        public int relayIndex;

        private RelayItem() {
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Callbacks used to load the relays of the light load.
     * 
     * @see Loader
     * @category Callbacks
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        /**
         * Once the light load has been read from the database, the cursor is
         * used to set the adapter's data.
         * 
         * @see RelayAdapter
         * @listens Loader<Cursor>:onLoadFinished
         */
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            RelayAdapter relayAdapter = (RelayAdapter) getListAdapter();
            LinkedList<RelayItem> items = new LinkedList<>();

            // An empty cursor leaves the list empty and macAddress unchanged.
            if (data.moveToFirst()) {
                macAddress = data.getString(0);
                // The low four bits flag relays 1 to 4 as in use. For example, 0b0101 means relays
                // 1 and 3.
                byte relaysInUse = (byte) data.getShort(1);
                int dataColumn = 2;
                int relayBit = 1;

                // From column 2 on, columns come in (IsOn, Name) pairs in relayColumns order. The
                // loop stops after the last pair, so i runs 0 to 3 and relayBit runs 1, 2, 4, 8.
                for (int i = 0; dataColumn < relayColumns.length; ++i, relayBit <<= 1) {

                    if ((relaysInUse & relayBit) != 0) {
                        RelayItem item = new RelayItem();
                        // Only a stored value of 1 counts as on.
                        item.on = data.getShort(dataColumn) == 1;
                        item.label = data.getString(dataColumn + 1);
                        item.relayIndex = i;
                        items.add(item);
                    }

                    // The pair is skipped even for unused relays, which keeps the column and the
                    // bit aligned.
                    dataColumn += 2;
                }
            }

            relayAdapter.updateItems(items);
        }

        /**
         * Method not used.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            /* intentionally left blank */ }

        /**
         * Creates a loader for the light load matching the "LoadId"
         * argument.
         * 
         * @category Initializer
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String lightId = args.getString("LoadId");

            Loader<Cursor> loader = TableQuery.forTable(EntouchContract.LightLoadTable.class) //
                    .setProjection(relayColumns) //
                    .where("_id = ?", lightId) //
                    .loader(getActivity());

            return loader;
        }
    };

}
