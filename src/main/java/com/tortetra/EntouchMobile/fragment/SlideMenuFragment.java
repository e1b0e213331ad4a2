/*
 * Builds a slide-out menu that shows the user's name and email and routes each menu click to
 * navigation through the attached activity. Three flags set from outside control which items show:
 * customer switching, advanced search, and hiding the map, list and alert items. Each flag change
 * is applied to the view immediately when the view exists, and again in onResume. The flags and
 * the alert count also survive recreation through the saved state. An active-alert count is loaded
 * through a loader into alertCount and drawn on the alerts item.
 */
package com.tortetra.EntouchMobile.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.activity.AboutActivity;
import com.tortetra.EntouchMobile.activity.MyAccountActivity;
import com.tortetra.EntouchMobile.activity.StartActivity;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import app.query.ContentQueryBuilder;

import app.dimmer2.AlertListFragment;
import app.dimmer2.FacilityMapFragment;

import android.support.v4.content.Loader;

import navigation.ActivityListener;

public class SlideMenuFragment extends Fragment {
	
	//Widget members
	private int alertCount;
	
	//Behavior members
	private ActivityListener navigator;
	/**
	 * These flags are set from outside through the setters and survive recreation through onSaveInstanceState and
	 * the restore in onCreateView.
	 */
	private boolean customerSwitchingEnabled, hideNonCustomerControls, advancedSearchEnabled;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The name line joins first and last name with a single space.
		View view = inflater.inflate(R.layout.fragment_slide_menu, container, false);
		
		((TextView)view.findViewById(R.id.frg_user_email)).setText(Settings.User.getEmail(getActivity()));
		((TextView)view.findViewById(R.id.frg_user_name)).setText(Settings.User.getFirstName(getActivity()) + " " + Settings.User.getLastName(getActivity()));
		
		// Each menu click calls a private open method, and each of those does nothing while no
		// navigator is attached.
		view.findViewById(R.id.slide_menu_vw_header).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openMyAccount();
			}
		});
		view.findViewById(R.id.slide_menu_txt_log_out).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmLogout();
			}
		});
		view.findViewById(R.id.slide_menu_map_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});
		view.findViewById(R.id.slide_menu_list_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList();
			}
		});
		
		view.findViewById(R.id.slide_menu_alert_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlerts();
			}
		});
		view.findViewById(R.id.slide_menu_contact_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContactUs();
			}
		});
		view.findViewById(R.id.slide_menu_switch_customer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCustomerSearch();
			}
		});
		view.findViewById(R.id.slide_menu_advanced_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAdvancedSearch();
			}
		});
		
		// Restored state is read after the view is built. The visibility updates in onResume then apply
		// it.
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState. Missing keys fall
			// back to zero or false.
			alertCount = savedInstanceState.getInt("AlertCount", 0);
			customerSwitchingEnabled = savedInstanceState.getBoolean("EnableCustomerSwitching", false);
			hideNonCustomerControls = savedInstanceState.getBoolean("HideNonCustomerControls", false);
			advancedSearchEnabled = savedInstanceState.getBoolean("EnableAdvancedSearch", false);
		}
		
		return view;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Keys here must stay in step with the restore in onCreateView.
		outState.putBoolean("EnableCustomerSwitching", customerSwitchingEnabled);
		outState.putInt("AlertCount", alertCount);
		outState.putBoolean("HideNonCustomerControls", hideNonCustomerControls);
		outState.putBoolean("EnableAdvancedSearch", advancedSearchEnabled);
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// updateCustomerSwitch also refreshes the menu items. updateAlertCount draws the count
		// already held right away, then loadAlertCount replaces it when the query finishes.
		updateCustomerSwitch();
		updateAlertCount();
		loadAlertCount();
		updateMenuItems();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Set to null when the host does not implement ActivityListener, which turns every open
		// method into a no-op.
		navigator = (activity instanceof ActivityListener ? (ActivityListener)activity : null);
	}
	@Override
	public void onDestroy() {
		// Cleared in both onDestroy and onDetach so no callback keeps using a released activity.
		navigator = null;
		super.onDestroy();
	}
	@Override
	public void onDetach() {
		navigator = null;
		super.onDetach();
	}
	
	private void openContactUs() {
		if (navigator != null) navigator.openActivity(new Intent(getActivity(), AboutActivity.class), null);
	}
	private void openCustomerSearch() {
		if (navigator != null) navigator.showFragment(new CustomerSearchFragment(), false, true);
	}
	private void openAdvancedSearch() {
		if (navigator != null) navigator.showFragment(new AdvancedSearchFragment(), false, true);
	}
	private void openMap() {
		if (navigator != null) navigator.showFragment(new FacilityMapFragment(), true, false);
	}
	private void openList() {
		if (navigator !=null) navigator.showFragment(new FacilityListFragment(), true, false);
	}
	private void openAlerts() {
		if (navigator != null) {
			// The bundle is sized for its single entry, the AlertType byte read by
			// AlertListFragment.
			Bundle args = new Bundle(1);
			args.putByte("AlertType", (byte)2);

			Fragment frg = new AlertListFragment();
			frg.setArguments(args);

			navigator.showFragment(frg, true, false);
		}
	}
	private void openMyAccount() {
		if (navigator != null) navigator.openActivity(new Intent(getActivity(), MyAccountActivity.class), null);
	}
	private void confirmLogout() {
		// The OK handler uses this captured activity. When the fragment is detached, no dialog is
		// shown.
		final Activity activity = getActivity();
		if (activity == null) return;

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(R.string.logout_title);
		alert.setMessage(R.string.logout_message);

		alert.setNegativeButton(R.string.bttn_cancel, null);
		alert.setPositiveButton(R.string.bttn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tables are cleared before preferences, and both are cleared before leaving. If
				// clearing the tables throws, the exception is only logged: preferences stay, no
				// login screen opens and the activity stays open.
				try {
					//Delete tables
					EntouchContract.clearAllTables(activity);
					//Clear stored settings
					Settings.clearPreferences(activity);
					//Redirect to login screen
					Intent intent = new Intent(activity, StartActivity.class);
					// CLEAR_TOP removes activities above an existing StartActivity in the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (navigator != null) {
						navigator.openActivity(intent, null);
					}
					// The activity finishes whether or not a navigator was present to start the
					// login screen.
					activity.finish();
				} catch (RemoteException | OperationApplicationException e) {
					e.printStackTrace();
				}
			}
		});
		alert.show();
	}
	
	private void updateAdvancedSearchVisibility() {
		View view = getView();
		if (view == null) return;

		// GONE also removes the item's space from the menu.
		int visibility = (advancedSearchEnabled ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.slide_menu_advanced_search).setVisibility(visibility);
	}
	
	private void updateAlertCount() {
		View view = getView();
		if (view == null) return;
		
		TextView alertCountText = (TextView)view.findViewById(R.id.slide_menu_txt_my_alerts_count);

		// The text is capped while the background level takes the raw count. For example, 150
		// shows "100+" and sets level 150.
		alertCountText.setText(alertCount < 100 ? Integer.toString(alertCount) : "100+");
		alertCountText.getBackground().setLevel(alertCount);
	}
	private void updateMenuItems() {
		View view = getView();
		if (view == null) return;

		// The three items hide only when both flags are true. With switching on and hiding off,
		// they stay visible.
		int visibility = (customerSwitchingEnabled && hideNonCustomerControls ? View.GONE : View.VISIBLE);
		int[] viewIds = {R.id.slide_menu_map_item, R.id.slide_menu_list_item, R.id.slide_menu_alert_item};

		for (int i = 0; i < viewIds.length; i++) {
			view.findViewById(viewIds[i]).setVisibility(visibility);
		}
	}
	private void updateCustomerSwitch() {
		View view = getView();
		if (view != null) {
			int visibility = (customerSwitchingEnabled ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.slide_menu_switch_customer).setVisibility(visibility);
		}
		// Runs even without a view, because updateMenuItems makes its own null check.
		updateMenuItems();
	}
	
	
	public void loadAlertCount() {
		// Without an activity there is no context for the user settings or the loader.
		if (getActivity() == null) return;
		
		// restartLoader discards the previous loader for this id, so the query is rebuilt each
		// time with the current user ids and switching flag.
		getLoaderManager().restartLoader(11141120, null, new LoaderManager.LoaderCallbacks<Cursor>() {

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				ContentQueryBuilder query =
						TableQuery.forTable(EntouchContract.AlertTable.class)
						.setProjection("Count(*)")
						.where("isActive = 1")
						.andWhere("_CurrentUserId = ?", Settings.User.getId(getActivity()));

				// When switching is on, the count is also narrowed to the impersonated user's
				// alerts.
				if (customerSwitchingEnabled) {
					query.andWhere("UserId = ?", Settings.User.getImpersonatedUserId(getActivity()));
				}

				return query.loader(getActivity());
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
				// An empty cursor keeps the previous count, but the view is still redrawn.
				if (cursor.moveToFirst()) {
					alertCount = cursor.getInt(0);
				}
				updateAlertCount();
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) { }
		});
	}
	/**
	 * The setters may run before the view exists. In that case the update calls return early, and
	 * onResume applies the stored flag later.
	 */
	public void setAdvancedSearchEnabled(boolean advancedSearchEnabled) {
		this.advancedSearchEnabled = advancedSearchEnabled;
		updateAdvancedSearchVisibility();
	}
	public void setCustomerSwitchingEnabled(boolean customerSwitchingEnabled) {
		this.customerSwitchingEnabled = customerSwitchingEnabled;
		// Changing switching also refreshes the menu items, because their visibility depends on
		// this flag.
		updateCustomerSwitch();
	}
	public void setHideNonCustomerControls(boolean hideNonCustomerControls) {
		this.hideNonCustomerControls = hideNonCustomerControls;
		updateMenuItems();
	}
}
