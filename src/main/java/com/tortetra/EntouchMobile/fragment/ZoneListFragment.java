/*
 * Lists the zones of one facility, loaded through a Loader from a query on the zone table.
 * loadZonesForFacility restarts the loader with a facility id. onCreateLoader turns that id into a
 * filtered query, and the finished cursor is swapped into a CursorAdapter whose bindView reads
 * columns by position. onCreateView must install the adapter before any results arrive, because
 * the loader callbacks cast getListAdapter(). A row click passes the zone id to the hosting
 * activity.
 */
package com.tortetra.EntouchMobile.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import model.HvacMode;
import model.TemperatureUnit;

public class ZoneListFragment extends ListFragment {	
	/**
	 * The hosting activity must implement this, because onListItemClick casts it without a check.
	 */
	public static interface ZoneSelectionListener {
		public void onZoneSelected(long zoneId);
	}
	
	// Column positions are read by index in bindView
	private static final String[] zoneProjection = new String[]{
		"_id",
		"Name",
		"AlertCount",
		"Temperature",
		"(select TempScale from Facility where Facility._id = [Zone].FacilityId) as FacilityTempScale",
		"IsGatewayOnly",
		"HvacStatus",
        "IsOnline",
        "IsDehumidifyingActive",
        "IsDrEventActive",
		"IsPeakEnergyManagementActive",
	};
	
	/**
	 * Kept as the row view's tag, so the view lookups happen once per row in newView and not on
	 * every bind.
	 */
	private static class ZoneRowHolder {
		public TextView nameView, tempView, row2View, alertCountView;
        public View onlineStatusView, dehumidifyStatusView, drStatusView, peakManagementStatusView;
	}
	
	private class ZoneCursorAdapter extends CursorAdapter {
		private ZoneCursorAdapter(){
			// The adapter starts with no cursor; the loader supplies one through changeCursor.
			super(ZoneListFragment.this.getActivity(), null, true);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ZoneRowHolder holder = (ZoneRowHolder)view.getTag();
			
			// Column 6 is HvacStatus and column 4 is the facility's temperature scale from the
			// subquery; both are narrowed to a byte code.
			HvacMode hvacMode = HvacMode.fromCode((byte)cursor.getShort(6));
			TemperatureUnit tempUnit = TemperatureUnit.fromCode((byte)cursor.getShort(4));
			
			holder.nameView.setText( cursor.getString (1) );
			// The column 3 temperature is formatted by TemperatureUnit.F.convertAndFormat together
			// with the facility's unit, and its color follows the HVAC mode.
			holder.tempView.setText( TemperatureUnit.F.convertAndFormat(tempUnit, cursor.getShort(3) ) );
			holder.tempView.setTextColor( getResources().getColor( hvacMode.getSubLabelResId() ));

			// Only a value of 1 marks a gateway-only zone. The background is reset in the other
			// branch because recycled rows may still carry the gateway label background.
			if(cursor.getShort(5) != 1){
				holder.row2View.setText(hvacMode.getLabelResId());
				holder.row2View.setBackgroundColor(0);
			}
			else {
				holder.row2View.setText(R.string.frg_facility_details_gateway_only);
				holder.row2View.setBackgroundResource(R.drawable.blue_rounded_label_background);
			}
			
			// The alert count sets the background drawable's level, and the text is capped: 99
			// shows "99", while 100 or more shows "100+".
			int alertCount = cursor.getInt(2);
			holder.alertCountView
				.getBackground()
				.setLevel(alertCount);

            holder.alertCountView.setText(alertCount < 100 ? Integer.toString(alertCount) : "100+");

            // Columns 7 to 10 are flags where only 1 means active. INVISIBLE keeps each icon's
            // space, so the others do not shift.
            boolean zonesOnline = cursor.getShort(7) == 1;
            holder.onlineStatusView.setVisibility(zonesOnline ? View.VISIBLE: View.INVISIBLE);

            boolean dehumidifying = cursor.getShort(8) == 1;
            holder.dehumidifyStatusView.setVisibility(dehumidifying ? View.VISIBLE: View.INVISIBLE);

            boolean drActive = cursor.getShort(9) == 1;
            holder.drStatusView.setVisibility(drActive ? View.VISIBLE : View.INVISIBLE);

            boolean peakManagementActive = cursor.getShort(10) == 1;
            holder.peakManagementStatusView.setVisibility(peakManagementActive ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.row_zone, parent, false);
			
			ZoneRowHolder holder = new ZoneRowHolder();
			view.setTag(holder);
			
			holder.nameView = (TextView) view.findViewById(R.id.row_zone_txt_zone_name);
			holder.tempView = (TextView) view.findViewById(R.id.row_zone_txt_temp);
			holder.row2View = (TextView) view.findViewById(R.id.row_zone_txt_row_2);
			holder.alertCountView = (TextView) view.findViewById(R.id.row_zone_txt_alert_count);
            holder.onlineStatusView = view.findViewById(R.id.status_zone_online);
            holder.dehumidifyStatusView = view.findViewById(R.id.status_dehumidification);
            holder.drStatusView = view.findViewById(R.id.status_dr_active);
            holder.peakManagementStatusView = view.findViewById(R.id.status_peak_management);
			
			return view;
		}
		
	}
		
	/**
	 * Loader results replace the adapter's cursor; on reset the adapter is given null, so it drops
	 * its reference to the old cursor.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>(){
		@Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			((ZoneCursorAdapter)getListAdapter()).changeCursor(data);
		}

		@Override public void onLoaderReset(Loader<Cursor> loader) {
			((ZoneCursorAdapter)getListAdapter()).changeCursor(null);
		}
		
		@Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// args is read without a null check, which holds because this loader is only started
			// from loadZonesForFacility with a bundle.
			long facilityId = args.getLong("facilityId");
			
			return TableQuery.forTable(EntouchContract.ZoneTable.class)
				.setProjection( zoneProjection )
				.where("FacilityId = ?", facilityId)
				.orderBy("Name", true)
				.loader( getActivity() );
		}
	};
	
	/**
	 * Loads zones with the given id and arguments through the loader manager's restartLoader call.
	 */
	public void loadZonesForFacility(long facilityId){
		Bundle args = new Bundle(1);
		args.putLong("facilityId", facilityId);
		// restartLoader drops any earlier load under this fixed id, so selecting another facility
		// replaces the list instead of reusing the old query.
		getLoaderManager()
			.restartLoader(720898, args, loaderCallbacks);
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View ret = inflater.inflate(R.layout.fragment_zone_list, container, false);	
		
		// Set here, before any load can finish, because the loader callbacks cast getListAdapter()
		// to ZoneCursorAdapter.
		setListAdapter(new ZoneCursorAdapter());
		
		return ret;
	}
	
	/**
	 * For a CursorAdapter the id is the row's _id column, so the activity receives the zone's
	 * table id.
	 */
	@Override public void onListItemClick(ListView listview, View view, int pos, long id){
		super.onListItemClick(listview, view, pos, id);
		
		((ZoneSelectionListener) getActivity()).onZoneSelected(id);
	}
}
