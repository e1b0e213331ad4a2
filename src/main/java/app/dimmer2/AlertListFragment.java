/*
 * Shows the signed-in user's active alerts, filtered by facility, zone, RcId, DcId or a facility's
 * sensor alerts according to the AlertType argument. onCreateView reads the arguments into
 * alertType and associatedId and starts the cursor loader. onActivityCreated runs after it and
 * sends a RestfulService search with the same filter. The loader queries the local alert table,
 * formats each row's date in its facility's time zone and groups rows by facility or unit name.
 * Types 0, 2 and 4 show a header per group through GroupedAlertAdapter, and the others show a flat
 * list through AlertAdapter.
 */
package app.dimmer2;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.query.ContentQueryBuilder;
import com.solvolor.library.common.Restful.Request.AlertRequest;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.service.RestfulService;
import com.tortetra.mobile.R;
import android.support.v4.content.Loader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AlertListFragment extends ListFragment {
    // 0: by facility, 1: by zone, 3: by RcId, 4: environmental alerts of a facility, 5: by DcId, otherwise all
    private int alertType;
    /**
     * -1 means no id was passed; loadAlerts then adds no id field to the server search.
     */
    private long associatedId = -1;

    /**
     * onLoadFinished reads these columns by index, so reordering entries means updating every
     * getString, getLong and isNull index there. Entry 8 is a subquery for the row's facility's
     * time zone name, falling back to 'America/Chicago' when no TimeZone row matches; it is null
     * when no facility row matches.
     */
    static final String[] COLUMNS = {
            "_id",                  // 0
            "Description",          // 1
            "EventAssertedDate",    // 2
            "UnitName",             // 3
            "FacilityId",           // 4
            "RcId",                 // 5
            "RsmId",                // 6
            "ZoneId",               // 7
            "(Select  ifNull((Select FullName from TimeZone where _id = TimeZone), 'America/Chicago') as TimeZoneFullName From Facility Where _id = FacilityId) as FacilityTimeZone", // 8
            "FacilityName",         // 9
            "DcId"                  // 10
    };

    public AlertListFragment() {}
    /**
     * Type 5 is stored as a byte because onCreateView reads it back with getByte.
     */
    public static AlertListFragment newInstance(long dcId){
        Bundle args = new Bundle();
        args.putByte("AlertType", (byte) 5);
        args.putLong("AssociatedId", dcId);
        AlertListFragment fragment = new AlertListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Asks the server for the same alerts the loader shows. It sends the user id as record id, and
     * the impersonated user as account id when that id is neither null nor -1. One id field is
     * chosen by alertType; type 4 maps to the facility id like type 0, and type 2 or any other
     * value sends no id field.
     */
    private void loadAlerts(){
        AlertRequest.Search search = new AlertRequest.Search();
        search.setRecordId(Settings.User.getId(getActivity()));
        Long impersonatedUserId = Settings.User.getImpersonatedUserId(getActivity());
        if (impersonatedUserId != null && impersonatedUserId != -1)
            search.setAccountId(impersonatedUserId);

        if (associatedId != -1) {
            switch (alertType) {
                case 0: search.setFacilityId(associatedId); break;
                case 3: search.setRcId(associatedId); break;
                case 1: search.setZoneId(associatedId); break;
                case 4: search.setFacilityId(associatedId); break;
                case 5: search.setDcId(associatedId); break;
                default: break;
            }
        }
        RestfulService.startRequest(getActivity().getApplicationContext(), search, null);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already run, so alertType and associatedId are set when the request is
        // built.
        loadAlerts();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_alert_list, container, false);

        Bundle args = getArguments();

        if(args != null){
            // A missing AlertType falls back to 2, the list without an id filter, grouped by
            // facility name.
            alertType = args.getByte("AlertType", (byte) 2);
            associatedId = args.getLong("AssociatedId", -1);
        }else{
            alertType = 2;
        }

        // onCreateLoader reads alertType, so the arguments must be read before this call;
        // initLoader reuses an existing loader with id 0 when the fragment is recreated.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
        return v;
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Base query: active alerts of the signed-in user, ordered by EventAssertedDate; the
            // clauses below narrow it further.
            ContentQueryBuilder queryBuilder = TableQuery
                    .forTable(EntouchContract.AlertTable.class)
                    .where("isActive = 1")
                    .andWhere("_CurrentUserId = ?", Settings.User.getId(getActivity()))
                    .orderBy("EventAssertedDate", false);

            Long impersonatedUserId = Settings.User.getImpersonatedUserId(getActivity());
            // Impersonation counts only when the stored id is neither null nor -1, and it then
            // limits rows to that user's alerts.
            if (impersonatedUserId != null && impersonatedUserId != -1)
                queryBuilder.andWhere("UserId = ?", impersonatedUserId);

            if(alertType == 0)
                queryBuilder.andWhere("FacilityId = ?", associatedId);
            else if(alertType == 1)
                queryBuilder.andWhere("ZoneId = ?", associatedId);
            else if(alertType == 3)
                queryBuilder.andWhere("RcId = ?", associatedId);
            else if(alertType == 5)
                queryBuilder.andWhere("DcId = ?", associatedId);
            else if(alertType == 4){
                // The sensor codes and the RsmId test are bracketed together, so both stay within
                // the user and facility filters.
                queryBuilder.andWhere("FacilityId = ?", associatedId)
                    .andWhere("(AlertCode in (?,?,?,?,?) OR ifNull(RsmId, 0) != 0)",
                            "HIGH_SENSOR_TEMP",
                            "LOW_SENSOR_TEMP",
                            "DIGITAL_INPUT",
                            "HIGH_SENSOR2_TEMP",
                            "LOW_SENSOR2_TEMP");
            }else
            {
                // Type 2 and any unlisted value get no id filter, but extra ordering by FacilityId
                // then ZoneId, both with true as the direction flag.
                queryBuilder.orderByEach(
                        new String[] {
                                "FacilityId",
                                "ZoneId"
                        },
                        new boolean[] {
                                true,
                                true
                        });
            }

            String[] projection = COLUMNS;

            return queryBuilder.setProjection(projection).loader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            AlertAdapter adapter = null;
            GroupedAlertAdapter groupedAdapter = null;

            // Output is day name, day, month name, year and 12-hour time with AM/PM in US English.
            // The one format object is shared by all rows, and its time zone is reset for each row
            // below.
            DateFormat jsonFormat = new SimpleDateFormat("EEE, dd MMM yyyy h:mm a", Locale.US);
            List<AlertItem> items = new LinkedList<>();
            Map<String, AlertGroup> groups = new HashMap<>();

            // Groups are keyed by FacilityName when alertType is 2, otherwise by UnitName.
            int nameColumn = data.getColumnIndex(
                    alertType == 2 ? "FacilityName" : "UnitName");

            // Rewinds first so every row is visited even if the cursor was moved before.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                String tzId = data.getString(8);
                // TimeZone.getTimeZone never returns null (an unknown id yields GMT), so the
                // device default applies only when the FacilityTimeZone column is null.
                TimeZone tz = tzId != null ? TimeZone.getTimeZone(tzId) : null;
                if (tz == null)
                    tz = TimeZone.getDefault();
                jsonFormat.setTimeZone(tz);

                AlertItem alert = new AlertItem();
                // EventAssertedDate is read as epoch milliseconds and rendered in the facility's
                // zone.
                alert.date = jsonFormat.format(new Date(
                        data.getLong(2)));
                alert.zoneName = data.getString(3);
                // Nullable id columns become null Longs rather than 0.
                alert.facilityId = !data.isNull(4)
                        ? data.getLong(4)
                        : null;
                alert.zoneId = !data.isNull(7)
                        ? data.getLong(7)
                        : null;
                alert.rsmId = !data.isNull(6)
                        ? data.getLong(6)
                        : null;
                alert.rcId = !data.isNull(5)
                        ? data.getLong(5)
                        : null;
                alert.dcId = !data.isNull(10)
                        ? data.getLong(10)
                        : null;
                // Each pair of spaces becomes a line break, so "Temp high  Check unit" shows on
                // two lines. A null description leaves message null.
                if (!data.isNull(1))
                    alert.message = data.getString(1).replace("  ", "\n");

                items.add(alert);

                // A null name is a valid HashMap key, so all rows without a name share one group.
                String groupName = data.getString(nameColumn);
                AlertGroup group = groups.get(groupName);
                if (group == null) {
                    group = new AlertGroup(groupName);
                    groups.put(groupName, group);
                }
                group.alerts.add(alert);
            }

            // Facility (0), facility sensor (4) and default (2) lists are grouped; zone, RcId and
            // DcId lists stay flat in cursor order.
            if (alertType == 0 || alertType == 4 || alertType == 2) {
                //Sort groups
                List<String> sortedGroupNames = new ArrayList<>(groups.keySet());
                // Sorts groups by name, ignoring case, with a null name treated as empty and so
                // placed first. Alerts within a group keep cursor order.
                Collections.sort(sortedGroupNames, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        if (lhs == null) lhs = "";
                        if (rhs == null) rhs = "";
                        return lhs.compareToIgnoreCase(rhs);
                    }
                });
                List<AlertGroup> sortedGroups = new ArrayList<>();
                for (String key : sortedGroupNames)
                    sortedGroups.add(groups.get(key));

                groupedAdapter = new GroupedAlertAdapter();
                groupedAdapter.groups = sortedGroups;
                groupedAdapter.grouped = true;
            } else
                adapter = new AlertAdapter(getActivity(), items);

            // Exactly one of the two adapters is non-null here.
            setListAdapter(adapter != null ? adapter : groupedAdapter);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * The base class is told to put text into row_alert_message; getView then sets date, message
     * and zone itself on the row it returns.
     */
    private class AlertAdapter extends ArrayAdapter<AlertItem> {
        public AlertAdapter(Context context, List<AlertItem> items) {
            super(context, R.layout.row_alert, R.id.row_alert_message, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            AlertItem alert = getItem(position);
            ((TextView)v.findViewById(R.id.row_alert_date)).setText(alert.date);
            ((TextView)v.findViewById(R.id.row_alert_message)).setText(alert.message);
            ((TextView)v.findViewById(R.id.row_alert_zone)).setText(alert.zoneName);

            return v;
        }
    }
    /**
     * A header title plus its alerts, kept in the order rows were added.
     */
    private static class AlertGroup {
        public String title;
        public List<AlertItem> alerts = new LinkedList<>();

        public AlertGroup(String title) {
            this.title = title;
        }
    }
    /**
     * Flattens groups into one list, where each group takes one header position and then one
     * position per alert. For group sizes [2, 1], position 0 is header A, 1 and 2 are A's alerts,
     * 3 is header B and 4 is B's alert, so getCount returns 5.
     */
    private class GroupedAlertAdapter extends BaseAdapter {
        public List<AlertGroup> groups;
        public boolean grouped;

        /**
         * Advances by 1 for each header and then by the group's size, and reports a header only
         * when position lands on a group's first slot.
         */
        private boolean isHeaderPosition(int position) {
            if (!grouped || groups == null)
                return false;

            int current = 0;
            for (AlertGroup group : groups) {
                if (position == current)
                    return true;

                current++;

                current += group.alerts.size();
            }
            return false;
        }
        /**
         * Maps a list position to {group index, alert index}, with -1 as the alert index for a
         * header. For sizes [2, 1] and position 4, group 0 spans 0 to 2 and current becomes 3.
         * Since 4 is below 3 + 1 + 1, the result is {1, 4 - 3 - 1} = {1, 0}. Positions past the
         * end fall back to {0, 0}.
         */
        private int[] resolvePosition(int position) {
            if (!grouped)
                return new int[] { 0, position };
            else if (groups == null)
                return new int[] { 0, 0 };

            int current = 0;
            for (int i = 0; i < groups.size(); i++) {
                AlertGroup group = groups.get(i);

                if (current == position)
                    return new int[] { i, -1 }; // Header

                if (position < current + 1 + group.alerts.size())
                    return new int[] { i, position - current - 1 };

                current++;

                current += group.alerts.size();
            }
            return new int[] { 0, 0 };
        }

        /**
         * Two view types make ListView hand back header rows only for headers and alert rows only
         * for alerts, which getView relies on when it reuses convertView.
         */
        @Override
        public int getViewTypeCount() {
            return grouped ? 2 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeaderPosition(position) ? 1 : 0;
        }

        /**
         * Grouped, the count is one per group plus all alerts; ungrouped, only the first group's
         * alerts are counted.
         */
        @Override
        public int getCount() {
            if (groups == null || groups.size() == 0)
                return 0;
            else if (!grouped)
                return groups.get(0).alerts.size();

            int count = groups.size();
            for (AlertGroup group : groups)
                count += group.alerts.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] actualPos = resolvePosition(position);

            // Inflates only when no view is recycled; the view type reported for this position
            // means a reused view already has the matching layout.
            if (convertView == null) {
                if (actualPos[1] == -1)
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_alert_header, parent, false);
                else
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_alert, parent, false);
            }

            AlertGroup group = groups.get(actualPos[0]);
            // The header layout's root view is cast directly to TextView.
            if (actualPos[1] == -1) {
                ((TextView)convertView).setText(group.title);
            } else {
                AlertItem alert = group.alerts.get(actualPos[1]);
                ((TextView)convertView.findViewById(R.id.row_alert_date)).setText(alert.date);
                ((TextView)convertView.findViewById(R.id.row_alert_message)).setText(alert.message);
                ((TextView)convertView.findViewById(R.id.row_alert_zone)).setText(alert.zoneName);
            }
            return convertView;
        }
    }
    private static class AlertItem {
        public String date;
        public String zoneName;
        public String message;

        public Long facilityId;
        public Long zoneId;
        public Long dcId;
        public Long rsmId;
        public Long rcId;
    }
}
