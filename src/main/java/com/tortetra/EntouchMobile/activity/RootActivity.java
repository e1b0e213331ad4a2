/*
 * Hosts the main screen, with a content area for fragments and a slide menu. The stored user group
 * decides whether the user has a customer role. A customer-role user with no impersonated customer
 * id (-1) first gets the customer search. Once a customer is chosen, or for other roles straight
 * away, onCreustomerChosen shows the preferred first screen and loads facilities and alerts. The
 * loading flag keeps loadData from overlapping between onCreate, onCustomerChosen and onResume.
 * Fragments are swapped in act_root_content, and each swap hides the keyboard and closes the
 * drawer.
 */
package com.tortetra.EntouchMobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.solvolor.library.common.Restful.Request.AlertRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.fragment.CustomerSearchFragment;
import com.tortetra.EntouchMobile.fragment.FacilityListFragment;
import com.tortetra.EntouchMobile.fragment.SlideMenuFragment;
import com.tortetra.EntouchMobile.provider.CustomFacilityRequest$Search;
import com.tortetra.mobile.R;

import app.dimmer2.AlertListFragment;
import app.dimmer2.FacilityMapFragment;
import navigation.ActivityListener;

public class RootActivity extends EntouchActivity
        implements FacilityMapFragment.FacilitySelectedListener,
        FacilityListFragment.FacilityListDelegate,
        ActivityListener,
        CustomerSearchFragment.CustomerChosenListener {

    /**
     * Every role accepted here is also a customer role in isCustomerRole, so advanced search is
     * enabled only for a subset of customer-role users.
     */
    static boolean isSuperUserRole(int role) {
        return role == 2 || role == 7 || role == 1;
    }

    static boolean isCustomerRole(int role) {
        return role == 8 || role == 4 || role == 2 || role == 7 || role == 3 || role == 1;
    }

    private RelativeLayout loadingOverlay2;
    private DrawerLayout drawerLayout;
    /**
     * Computed once in onCreate from the stored user group. It decides whether loadData needs an
     * impersonated customer.
     */
    private boolean customerRole;
    private int startupMode = 1;
    private boolean firstLoad = true;
    private boolean loading = false;

    private void loadData() {
        // Guards against overlapping loads, since onResume and onCustomerChosen can both call in;
        // cleared in onRequestsCompleted.
        if (loading)
            return;
        loading = true;
        showLoading();
        // The overlay is shown in addition to showLoading, and both are hidden again on the early
        // return below.
        loadingOverlay2.setVisibility(View.VISIBLE);

        // May be null or -1, and both mean no customer has been chosen.
        Long customerID = Settings.User.getImpersonatedUserId(this);

        // build requests
        CustomFacilityRequest$Search facilitySearch = new CustomFacilityRequest$Search();
        facilitySearch.setRecordId(Settings.User.getId(this));

        AlertRequest.Search alertSearch = new AlertRequest.Search();
        alertSearch.setRecordId(Settings.User.getId(this));

        // Customer-role users can only load once a customer is picked. Otherwise the flags are
        // reset and no request is sent, so a later call can try again.
        if (customerRole) {
            if (customerID == null || customerID == -1) {
                hideLoading();
                loadingOverlay2.setVisibility(View.GONE);
                loading = false;
                return;
            }
            facilitySearch.setAccountId(customerID);
            alertSearch.setAccountId(customerID);
        } else {
            // Non-customer users search facilities with the invited flag instead of an account id.
            facilitySearch.setInvited(Boolean.TRUE);
        }

        // Both searches go in one call, so onRequestsCompleted receives them together.
        executeRequests(facilitySearch, alertSearch);
    }

    // ****
    // Listener
    // ****
    @Override
    public void onFacilityClicked(long id) {
        startActivity(FacilityInformationActivity.createIntent(this, id));
    }

    @Override
    public void onAlertCountClicked(long id) {
        // Capacity 2 fits the two arguments below.
        Bundle args = new Bundle(2);

        // Type 0 with the clicked facility id. Unlike the root screens, it is added to the back
        // stack so back returns here.
        args.putByte("AlertType", (byte) 0);
        args.putLong("AssociatedId", id);

        AlertListFragment frag = new AlertListFragment();
        frag.setArguments(args);

        showFragment(frag, false, true);
    }

    @Override
    public void openActivity(Intent intent, Integer requestCode) {
        if (requestCode != null) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onCustomerChosen() {
        // Values 0, 1 and 2 pick the list, map or alert screen. Any other value keeps the current
        // fragment, but data still loads.
        int prefInt = Settings.FirstRunPrefs.getFirstScreen(this);
        switch (prefInt) {
            case 0:
                FacilityListFragment list = new FacilityListFragment();
                // Clearing the back stack makes the chosen screen the new root, dropping the
                // customer search.
                showFragment(list, true, false);
                break;
            case 1:
                FacilityMapFragment map = new FacilityMapFragment();
                showFragment(map, true, false);
                break;
            case 2:
                AlertListFragment alertList = new AlertListFragment();
                showFragment(alertList, true, false);
                break;
        }

        // Reached from onCreate too, and onResume calls loadData again afterwards, which the
        // loading flag turns into a no-op while a load runs.
        loadData();

        ((SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.frg_slide_menu)).loadAlertCount();
        ((SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.frg_slide_menu)).setHideNonCustomerControls(false);
    }

    @Override
    public void onRequestsCompleted(iRequest[] requests, iResponse[] responses) {
        // Reset before super, so a load started in the base handling is not blocked.
        loading = false;
        loadingOverlay2.setVisibility(View.GONE);
        super.onRequestsCompleted(requests, responses);
    }

    @Override
    public void showFragment(Fragment fragment, boolean clearBackStack, boolean addToBackStack) {
        // Hides the soft keyboard first. "input_method" is the input method service name.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService("input_method"))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Flag 1 pops every entry, inclusive, so the stack is emptied before the replace is
        // committed.
        if (clearBackStack)
            fragmentManager.popBackStack(null, 1);
        if (addToBackStack)
            transaction.addToBackStack(null);

        // 4097 is the fragment open transition.
        transaction.replace(R.id.act_root_content, fragment).setTransition(4097).commit();
        // Closes the drawer because showFragment is also used for slide menu choices.
        drawerLayout.closeDrawers();
    }

    // ****
    // Menu
    // ****
    @Override
    protected boolean onPrepareOptionsPanel(View v, Menu menu) {
        return super.onPrepareOptionsPanel(v, menu);
    }

    // ****
    // Lifecycle
    // ****
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.root_activity_title);
        getSupportActionBar().setSubtitle(Settings.User.getEmail(this));

        setContentView(R.layout.activity_root);

        loadingOverlay2 = (RelativeLayout) findViewById(R.id.loading_overlay);
        drawerLayout = (DrawerLayout) findViewById(R.id.act_root_drawer);

        boolean advancedSearch = false;

        byte userType = Settings.User.getUserGroup(this);
        Long customerID = Settings.User.getImpersonatedUserId(this);

        // Drives the customer search and the account id check in loadData.
        customerRole = isCustomerRole(userType);

        if (customerRole) {
            if (customerID == -1) {
                CustomerSearchFragment searchFragment = new CustomerSearchFragment();
                showFragment(searchFragment, true, false);
            }

            // Advanced search is only enabled inside the customer branch.
            advancedSearch = isSuperUserRole(userType);
        }

        // Stays true only for a customer-role user still without a customer. It is passed on as
        // the flag for hiding non-customer controls.
        boolean showDevices = true;
        if ((!customerRole) || (customerID != -1)) {
            showDevices = false;

            // Non-customer users, or customer-role users who already have a customer, skip the
            // search and go straight to their first screen.
            onCustomerChosen();
        }

        ((SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.frg_slide_menu)).setCustomerSwitchingEnabled(customerRole);
        ((SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.frg_slide_menu)).setHideNonCustomerControls(showDevices);
        ((SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.frg_slide_menu)).setAdvancedSearchEnabled(advancedSearch);
    }

    // ****
    // Menu
    // ****
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button toggles the drawer from the start edge instead of navigating up.
                if (drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.closeDrawer(Gravity.START);
                else
                    drawerLayout.openDrawer(Gravity.START);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // ****
    // Lifecycle
    // ****
    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume. For a customer-role user without a customer, loadData returns
        // early.
        loadData();
    }
}
