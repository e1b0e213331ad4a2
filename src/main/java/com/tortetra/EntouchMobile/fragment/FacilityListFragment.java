/*
 * Shows the current user's active facilities sorted by name, narrowed to one owner account when an
 * impersonated user id is set. A search box in the options menu suggests facilities whose names
 * contain the query. The host activity must implement FacilityListDelegate, which onAttach checks,
 * and it receives clicks on a row, a suggestion or an alert count. Loader results are posted to
 * the main thread and copied row by row into a MatrixCursor that the list adapter shows.
 */
package com.tortetra.EntouchMobile.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.provider.EntouchContract.FacilityTable;
import com.tortetra.mobile.R;
import com.tortetra.EntouchMobile.provider.TableQuery;
import search.SearchSuggestionAdapter;

import java.util.Locale;

public class FacilityListFragment extends ListFragment {

    /**
     * Replaced by a new cursor on every non-null load, so it holds only the most recent result.
     * Its columns follow projection.
     */
    private MatrixCursor allFacilities;
    /**
     * Column order matters because bindView and copyRows read by index, for example 1 is Name and
     * 6 is AlertCount.
     */
    private static final String[] projection = {
            "_id",
            "Name",
            "AddressLine1",
            "City",
            "State",
            "Zipcode",
            "AlertCount"
    };

    private FacilityListDelegate listener = null;
    private SearchSuggestionAdapter searchAdapter;

    public FacilityListFragment() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without the interface fails at attach time with a RuntimeException rather than at
        // its first click.
        if (!(context instanceof FacilityListDelegate))
            throw new RuntimeException(context.toString() + " must implement FacilityListDelegate");

        listener = (FacilityListDelegate) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.facility_list, menu);
        // Created each time the menu is built. The adapter is given the menu and the search item
        // id, and it calls back into the three methods below.
        searchAdapter = new SearchSuggestionAdapter(menu, R.id.menu_facility_search, android.R.layout.simple_list_item_1) {
            @Override
            protected void onSuggestionSelected(long id) {
                // The activity is read at click time. It is null after detach, and the click is
                // then dropped.
                FacilityListDelegate listener = (FacilityListDelegate) getActivity();
                if (listener == null)
                    return;
                listener.onFacilityClicked(id);
            }

            @Override
            protected Cursor querySuggestions(String query) {

                // Name matches anywhere through a LIKE pattern, so the query "park" becomes
                // "%park%". Unlike the list query, inactive facilities are not excluded here.
                TableQuery facilityQuery = TableQuery.forTable(FacilityTable.class)
                        .setProjection("_id", "Name")
                        .where("Name like ?", "%" + query + "%")
                        .andWhere("_CurrentUserId = ?", Settings.User.getId(getActivity()));
                Long impersonatedUserId = Settings.User.getImpersonatedUserId(getActivity());
                // Both null and -1 mean no impersonation, so no owner filter is added.
                if (impersonatedUserId != null && impersonatedUserId != -1)
                    facilityQuery.andWhere("OwnerAccountId = ?", impersonatedUserId);
                return facilityQuery.query(getActivity());
            }

            @Override
            protected void bindSuggestion(Cursor suggestion, View suggestionView) {

                TextView text1 = (TextView) suggestionView.findViewById(android.R.id.text1);
                // Column 1 is Name, the second field of the suggestion projection.
                text1.setText(suggestion.getString(1));
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View listView = inflater.inflate(R.layout.fragment_facility_list, container, false);

        // A fresh, empty cursor is made for each view. initLoader then reuses an existing loader 0
        // if one survives.
        allFacilities = new MatrixCursor(projection);
        setListAdapter(new FacilityCursorAdapter(getActivity()));
        getLoaderManager().initLoader(0, null, loaderCallbacks);

        return listView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, final long id) {
        super.onListItemClick(l, v, position, id);


        FacilityListDelegate listener = (FacilityListDelegate) getActivity();
        if (listener == null)
            return;
        // id comes from the _id column that CursorAdapter uses, so it is the facility id.
        listener.onFacilityClicked(id);


    }

    public interface FacilityListDelegate {

        void onFacilityClicked(long facilityId);

        void onAlertCountClicked(long facilityId);
    }

    private class FacilityCursorAdapter extends CursorAdapter {

        public FacilityCursorAdapter(Context context) {
            // Starts with no cursor and no automatic requery, and data arrives only through
            // swapCursor.
            super(context, null, false);

        }

        private void copyRows(Cursor cursor) {
            // Rewinding first means every row is copied, even if the cursor was already moved.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()){
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    row[i] = readColumn(cursor, i);
                allFacilities.addRow(row);
            }
        }

        private Object readColumn(Cursor cursor, int index) {
            // Each value keeps its SQLite type, and a null column matches no case and stays null
            // in the copy.
            switch (cursor.getType(index)){
                case Cursor.FIELD_TYPE_BLOB:
                    return cursor.getBlob(index);
                case Cursor.FIELD_TYPE_STRING:
                    return cursor.getString(index);
                case Cursor.FIELD_TYPE_FLOAT:
                    return cursor.getDouble(index);
                case Cursor.FIELD_TYPE_INTEGER:
                    return cursor.getLong(index);
            }
            return null;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            ((TextView) view.findViewById(R.id.row_facility_txt_title)).setText(cursor.getString(1));
            ((TextView) view.findViewById(R.id.row_facility_txt_title))
                    .setOnClickListener(null);

            // Missing address parts become empty strings. For example, with all four missing, the
            // text is a line break followed by a comma and two spaces.
            String unknown = "";
            String line1 = !cursor.isNull(2) ? cursor.getString(2) : unknown;
            String city = !cursor.isNull(3) ? cursor.getString(3) : unknown;
            String state = !cursor.isNull(4) ? cursor.getString(4) : unknown;
            String zip = !cursor.isNull(5) ? cursor.getString(5) : unknown;
            String address = String.format(Locale.US, "%s\n%s, %s %s",
                    line1, city, state, zip);
            ((TextView) view.findViewById(R.id.txt_facility_address)).setText(address);
            TextView alertCount = ((TextView) view.findViewById(R.id.row_facility_txt_alert_count));
            int count = !cursor.isNull(6) ? cursor.getInt(6) : 0;
            // Counts of 100 and above show as "100+", so 7 shows "7" and 250 shows "100+". The raw
            // count still sets the background drawable level.
            alertCount.setText(count < 100 ? Integer.toString(count) : "100+");
            alertCount.getBackground().setLevel(count);

            // The id is captured per bind, so the listener reports the facility of the row this
            // view currently shows.
            final long facilityId = cursor.getLong(0);
            View.OnClickListener mapAlert = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    FacilityListDelegate listener = (FacilityListDelegate) getActivity();
                    if (listener == null)
                        return;
                    listener.onAlertCountClicked(facilityId);

                }
            };

            alertCount.setOnClickListener(mapAlert);
            // The alert label and the count badge trigger the same alert action.
            view.findViewById(R.id.row_facility_txt_alert).setOnClickListener(mapAlert);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {


            final LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.row_facility, parent, false);
            return view;
        }

        // Loaded rows are copied to allFacilities, which is what the list actually shows.
        @Override
        public Cursor swapCursor(Cursor newCursor) {
            // Each load is copied to a new allFacilities, so a reload replaces the earlier rows.
            if (newCursor!=null)
            {
                allFacilities = new MatrixCursor(projection);
                copyRows(newCursor);
                notifyDataSetChanged();
                // The adapter gets only the copy, not the loader's cursor, and the base swap
                // returns the previous cursor.
                return super.swapCursor(allFacilities);
            }
            else
                return super.swapCursor(newCursor);

        }
    }

    private android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>() {


        // Both callbacks post to the main looper, so adapter changes happen on the UI thread
        // whichever thread delivers them.
        private Handler mMainThread = new Handler(Looper.getMainLooper());
        private boolean loaded = false;

        private void showCursor(final Cursor data) {
            ((FacilityCursorAdapter) getListAdapter()).swapCursor(data);
        }

        private void clearCursor() {

            ((FacilityCursorAdapter) getListAdapter()).swapCursor(null);
        }

        @Override
        public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

            // Swapping in null shows an empty list.
            mMainThread.post(() -> clearCursor());
        }


        @Override
        public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // The list shows only active facilities for the signed-in user, in ascending name
            // order, with every projection column.
            TableQuery facilityQuery = TableQuery.forTable(FacilityTable.class)
                    .setProjection(projection)
                    .where("IsActive = 1")
                    .andWhere("_CurrentUserId = ?", Settings.User.getId(getActivity()))
                    .orderBy("Name", true);
            Long impersonatedUserId = Settings.User.getImpersonatedUserId(getActivity());
            if (impersonatedUserId != null && impersonatedUserId != -1)
                facilityQuery.andWhere("OwnerAccountId = ?", impersonatedUserId);
            return facilityQuery
                    .loader(getActivity());
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, final Cursor data) {
            mMainThread.post(() -> showCursor(data));
        }
    };
}
