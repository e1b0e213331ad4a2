/*
 * Runs the first-launch registration wizard and the sign-in screens, and handles a relogin when a
 * request needs the user to sign in again. The wizard position is an integer step kept in
 * Settings.FirstRunPrefs. Each fragment callback writes a new step and calls showCurrentStep,
 * which maps the step to a screen through replaceFragment. replaceFragment records the screen in
 * currentFragment, which sendRequest uses to pick the please-wait text and onRequestsCompleted
 * uses to pass responses back. For a relogin, startForRelogin queues a request and its receiver;
 * onSignInComplete sends the queued requests again and then closes the activity.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.solvolor.library.common.Restful.Request.UserRolesRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.restfulService.response.UserRolesResponse;
import com.tortetra.EntouchMobile.service.RestfulService;
import com.tortetra.mobile.R;

import app.dimmer2.CreateAccountFragment;
import app.dimmer2.CreateFacilityFragment;
import app.dimmer2.CreateZoneFragment;
import app.dimmer2.RegistrationCompleteFragment;
import app.dimmer2.ResetPasscodeFragment;
import app.dimmer2.SignInFragment;
import app.dimmer2.SimpleHvacScheduleFragment;
import app.dimmer2.ValidatingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity appears when either the user first launches the app, or tries to perform an action
 * that requires him to log in.
 */
public class StartActivity extends EntouchActivity implements SignInFragment.SignInListener, CreateFacilityFragment.FacilityCreatedListener, CreateAccountFragment.AccountCreatedListener, CreateZoneFragment.OnZonesUpdatedListener, SimpleHvacScheduleFragment.ScheduleListener, RegistrationCompleteFragment.RegistrationCompleteListener, ResetPasscodeFragment.ResetListener {
    /**
     * Same tag that replaceFragment uses for the sign-in screen, so onActivityResult can find that
     * fragment by tag.
     */
    private static final String SIGN_IN_TAG = SignInFragment.TAG;
    /**
     * Set as the menu item's listener by onPrepareOptionsMenu while the create-account screen is
     * shown.
     */
    private MenuItem.OnMenuItemClickListener signInClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            replaceFragment(new SignInFragment(), SignInFragment.TAG);
            return true;
        }
    };
    /**
     * Set as the menu item's listener by onPrepareOptionsMenu while the sign-in screen is shown.
     */
    private MenuItem.OnMenuItemClickListener createAccountClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            replaceFragment(new CreateAccountFragment(), CreateAccountFragment.TAG);
            return true;
        }
    };
    /**
     * Used on the facility, zone and schedule screens; it jumps straight to step 4, the
     * registration-complete screen.
     */
    private MenuItem.OnMenuItemClickListener skipClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Settings.FirstRunPrefs.setFirstTimeRegistrationStep(StartActivity.this, 4);
            showCurrentStep();
            return true;
        }
    };
    /**
     * The fragment most recently passed to replaceFragment; null until the first screen is shown.
     */
    private Fragment currentFragment;
    private static final String EXTRA_PREFIX = "StartActivity.Extra.";
    private static final String EXTRA_REQUEST = EXTRA_PREFIX + "Request";
    private static final String EXTRA_RECEIVER = EXTRA_PREFIX + "Receiver";
    /**
     * Action that startForRelogin sets and that handleIntent checks to enter relogin mode.
     */
    private static final String ACTION_RELOGIN = StartActivity.class.getSimpleName() + ".ReloginRequired";
    /**
     * Reset on every handled intent. When true, the options menu is suppressed and
     * onSignInComplete resends queued requests instead of opening the root screen.
     */
    private boolean reloginRequired;
    /**
     * Parallel lists: the receiver at index i belongs to the request at index i. Both stay null
     * until the first relogin intent, and onSaveInstanceState keeps them across recreation.
     */
    private List<iRequest> pendingRequests;
    private List<ResultReceiver> pendingReceivers;

    /**
     * Step 4 shows the registration-complete screen.
     */
    public void onNoPendingUpdates() {
        Settings.FirstRunPrefs.setFirstTimeRegistrationStep(this, 4);
        showCurrentStep();
    }

    /**
     * Step 5 makes showCurrentStep request the user roles, and a successful response opens the
     * root screen.
     */
    public void onRegistrationFinished() {
        Settings.FirstRunPrefs.setFirstTimeRegistrationStep(this, 5);
        showCurrentStep();
    }

    /**
     * If the user roles were loaded successfully, we can go into the root activity.
     *
     * @param requests  The requests that were made.
     * @param responses The result of each request.
     */
    @Override
    public void onRequestsCompleted(iRequest[] requests, iResponse[] responses) {
        dismissPleaseWait();
        super.onRequestsCompleted(requests, responses);
        // responses[i] answers requests[i]. Only successful responses are acted on here; failures
        // get no handling beyond the super call.
        for (int i = 0, length = responses.length; i < length; i++) {
            iResponse response = responses[i];
            if (response.isSuccessful()) {
                // isAssignableFrom is called on the response's runtime class, so this matches when
                // that class is UserRolesResponse itself or one of its superclasses.
                if (response.getClass().isAssignableFrom(UserRolesResponse.class)) {
                    // leave the start activity and go to the root activity
                    openRoot();
                } else {
                    // Other successful responses go to the visible screen only if it can validate
                    // them.
                    if (currentFragment instanceof ValidatingFragment) {
                        ((ValidatingFragment) currentFragment).handleResponse(requests[i], response);
                    }
                }
            }
        }
    }

    @Override
    public void sendRequest(iRequest request) {
        super.sendRequest(request);
        // The generic loading indicator is replaced by a dialog whose text depends on the screen.
        // When currentFragment is null, no dialog is shown here; the roles callers show their own
        // dialog first.
        hideLoading();
        if (currentFragment != null) {
            showPleaseWaitFor(currentFragment.getClass());
        }
    }

    public void onFacilityCreated() {
        Settings.FirstRunPrefs.setFirstTimeRegistrationStep(this, 2);
        showCurrentStep();
    }

    public void onZonesUpdated() {
        // Keeps only the size bits of screenLayout. Only SCREENLAYOUT_SIZE_UNDEFINED (0) is below
        // SIZE_SMALL (1), so an undefined size skips to step 4. Any known size goes to step 3, the
        // schedule screen; for example, normal (2) gives 2 < 1, false, so step 3.
        int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        Settings.FirstRunPrefs.setFirstTimeRegistrationStep(this, (screenLayout < Configuration.SCREENLAYOUT_SIZE_SMALL) ? 4 : 3);
        showCurrentStep();
    }

    public void showPleaseWaitFor(Class screenClass) {
        Integer pleaseWaitId = null;
        // StartActivity.class is passed by resumeAfterRelogin and gets the login text. A class not
        // listed here leaves pleaseWaitId null.
        if (screenClass == SignInFragment.class || screenClass == StartActivity.class) {
            pleaseWaitId = R.string.act_login_dialog;
        } else if (screenClass == CreateAccountFragment.class) {
            pleaseWaitId = R.string.act_create_dialog;
        } else if (screenClass == CreateFacilityFragment.class) {
            pleaseWaitId = R.string.frg_create_facility_request;
        } else if (screenClass == ResetPasscodeFragment.class) {
            pleaseWaitId = R.string.frg_create_set_password_request;
        } else if (screenClass == CreateZoneFragment.class) {
            pleaseWaitId = R.string.frg_create_zone_request;
        } else if (screenClass == SimpleHvacScheduleFragment.class) {
            pleaseWaitId = R.string.frg_create_simple_schedule_request;
        }
        showPleaseWait(null, pleaseWaitId);
    }

    /**
     * Step 0 shows the set-password screen.
     */
    public void onAccountCreated() {
        Settings.FirstRunPrefs.setFirstTimeRegistrationStep(this, 0);
        showCurrentStep();
    }

    @Override
    public void onFailure() {
        // Step 1 shows the create-facility screen.
        Settings.FirstRunPrefs.setFirstTimeRegistrationStep(this, 1);
        showCurrentStep();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful passcode reset, the returned email or code is copied into the sign-in
        // screen. This assumes a fragment with the sign-in tag is still in the fragment manager
        // and that the result intent is not null.
        if (requestCode == ResetPasscodeActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String emailOrCode = data.getStringExtra(ResetPasscodeActivity.EXTRA_EMAIL);
            SignInFragment fragment = (SignInFragment) getSupportFragmentManager().findFragmentByTag(SIGN_IN_TAG);
            fragment.prefillEmail(emailOrCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // handleIntent returns true only for a relogin intent, which has already shown its own
        // sign-in screen. Otherwise the stored wizard step decides the first screen.
        if (!handleIntent(getIntent())) {
            showCurrentStep();
        } else if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_REQUEST)) {
            // handleIntent queued the last intent's request alone; the saved queue holds every
            // request that arrived before the activity was recreated.
            pendingRequests = savedInstanceState.getParcelableArrayList(EXTRA_REQUEST);
            pendingReceivers = savedInstanceState.getParcelableArrayList(EXTRA_RECEIVER);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the menu hidden, so in relogin mode the user cannot switch to
        // create-account or skip.
        if (reloginRequired) {
            return false;
        }
        super.onCreateOptionsMenu(menu);
        // The title and click listener stay empty here; onPrepareOptionsMenu fills them in for
        // whichever screen is showing.
        MenuItem item = menu.add(0, R.id.start_action_menu, Menu.NONE, "");
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent lets later getIntent() calls, such as the link data read by
        // showSetPasswordScreen, see the newest intent.
        setIntent(intent);
        // The result is ignored: an intent that is not a relogin intent leaves the current screen
        // as it is.
        handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingRequests != null) {
            // Copied into an ArrayList<Parcelable> because putParcelableArrayList needs that type.
            // This compiles only because iRequest is Parcelable. Nothing is written while no
            // relogin queue exists.
            outState.putParcelableArrayList(EXTRA_REQUEST, new ArrayList<Parcelable>(pendingRequests));
            outState.putParcelableArrayList(EXTRA_RECEIVER, new ArrayList<Parcelable>(pendingReceivers));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.start_action_menu);
        if (menuItem != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            Fragment visibleFragment = null;
            for (Fragment fragment : fragments) {
                // The visible screen is the first added fragment that is neither being removed nor
                // detached, skipping the retained fragment that the base activity keeps under
                // RETAINED_FRAGMENT_TAG.
                if (!fragment.isRemoving() && !fragment.isDetached() && !RETAINED_FRAGMENT_TAG.equalsIgnoreCase(fragment.getTag()) && fragment.isAdded()) {
                    visibleFragment = fragment;
                    break;
                }
            }
            Class currentScreenClass = null;
            if (visibleFragment != null) {
                currentScreenClass = visibleFragment.getClass();
            }
            MenuItem.OnMenuItemClickListener listener = null;
            Integer newTitle = null;
            if (currentScreenClass == CreateAccountFragment.class) {
                listener = signInClickListener;
                newTitle = R.string.act_login_login;
            } else if (currentScreenClass == SignInFragment.class) {
                listener = createAccountClickListener;
                newTitle = R.string.act_login_create_account;
            } else if (currentScreenClass == CreateZoneFragment.class || currentScreenClass == SimpleHvacScheduleFragment.class || currentScreenClass == CreateFacilityFragment.class) {
                listener = skipClickListener;
                newTitle = R.string.act_login_skip;
            }
            // Screens other than sign in, create account, zone, schedule and facility get no title
            // and no listener, and the item is hidden.
            if (newTitle != null) {
                menuItem.setTitle(newTitle);
            } else {
                menuItem.setTitle(null);
            }
            menuItem.setOnMenuItemClickListener(listener);
            menuItem.setVisible(newTitle != null);
        }
        return true;
    }

    /**
     * Called after a successful sign-in, in one of two modes.
     */
    public void onSignInComplete() {
        if (reloginRequired) {
            // Locks on the activity, the same monitor handleIntent holds while filling the lists,
            // so the two lists are read as a matched pair.
            synchronized (this) {
                for (int i = 0, length = pendingReceivers.size(); i < length; i++) {
                    RestfulService.startRequest(StartActivity.this, pendingRequests.get(i), pendingReceivers.get(i));
                }
            }
            // Closing the activity returns the user to the screen that started the relogin; the
            // resent requests report to their original receivers.
            finish();
        } else {
            try {
                // On a normal sign-in, local provider tables are emptied before the root screen
                // opens. Failures are only printed, and the root screen still opens.
                EntouchContract.clearAllTables(this);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
            openRoot();
        }
    }

    private boolean handleIntent(Intent intent) {
        dismissPleaseWait();
        String action = intent.getAction();
        // Cleared first, so a plain launch intent arriving through onNewIntent leaves relogin
        // mode.
        reloginRequired = false;
        if (action != null && ACTION_RELOGIN.equals(action)) {
            reloginRequired = true;
            synchronized (this) {
                // True only when the queue is created here, so the explanation dialog appears once
                // per queue; later relogin intents only add to the queue.
                boolean firstQueuedRequestKnown = false;
                if (pendingReceivers == null) {
                    pendingReceivers = new ArrayList<ResultReceiver>();
                    pendingRequests = new ArrayList<iRequest>();
                    firstQueuedRequestKnown = true;
                }
                iRequest request = intent.getParcelableExtra(EXTRA_REQUEST);
                // An intent without a request still shows the sign-in screen but queues nothing,
                // so the two lists stay the same length.
                if (request != null) {
                    ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
                    pendingRequests.add(request);
                    pendingReceivers.add(receiver);
                }
                Bundle args = new Bundle();
                // The sign-in screen is given the stored email and the authenticate-only flag.
                args.putString(SignInFragment.ARG_EMAIL, Settings.User.getEmail(this));
                args.putBoolean(SignInFragment.ARG_AUTHENTICATE_ONLY, true);
                SignInFragment fragment = new SignInFragment();
                fragment.setArguments(args);
                setActionBarTitle(R.string.act_login_function_title);
                replaceFragment(fragment, SignInFragment.TAG);
                if (firstQueuedRequestKnown) {
                    new AlertDialog.Builder(this).setTitle(R.string.activity_start_relogin_title).setMessage(R.string.activity_start_relogin_message).setNeutralButton(R.string.bttn_ok, null).show();
                }
                supportInvalidateOptionsMenu();
                return true;
            }
        }
        return false;
    }

    private void setActionBarTitle(@StringRes int titleId) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(titleId);
        }
    }

    /**
     * The optional arguments are used only when exactly two arrays are given: keys and matching
     * values. A null key skips its pair, so showSetPasswordScreen without link data stores only
     * the email. Arrays of different lengths leave the fragment with an empty argument bundle.
     */
    private void replaceFragment(Fragment fragment, String tag, String[]... arguments) {
        if (arguments != null && arguments.length == 2) {
            Bundle fragmentArgs = new Bundle(arguments.length);
            fragment.setArguments(fragmentArgs);
            String[] stringKeys = arguments[0];
            String[] stringValues = arguments[1];
            if (stringKeys.length == stringValues.length) {
                for (int i = 0; i < stringKeys.length; i++) {
                    String key = stringKeys[i];
                    if (key != null) {
                        fragmentArgs.putString(key, stringValues[i]);
                    }
                }
            }
        }
        final String email = Settings.User.getEmail(this);
        // The subtitle changes only when an email is stored; otherwise the previous subtitle
        // stays.
        if (email != null) {
            final ActionBar bar = getSupportActionBar();
            if (bar != null) {
                bar.setSubtitle(email);
            }
        }
        // currentFragment is set before the transaction is committed, so sendRequest and
        // onRequestsCompleted refer to the newly requested screen straight away.
        currentFragment = fragment;
        // Lets the fragment add its own menu items next to the activity's start menu item.
        fragment.setHasOptionsMenu(true);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(4096);
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.frm_start_content, currentFragment, tag);
        transaction.commit();
    }

    private void showCurrentStep() {
        // Steps run -1 (title/sign-in) to 5 (load roles). Any other stored value changes nothing
        // on screen.
        int step = Settings.FirstRunPrefs.getFirstTimeRegistrationStep(this);
        switch (step) {
            case -1:
                showTitleScreen();
                break;
            case 0:
                showSetPasswordScreen();
                break;
            case 1:
                showCreateFacility();
                break;
            case 2:
                showRegisterController();
                break;
            case 3:
                showSimpleSchedule();
                break;
            case 4:
                showRegistrationComplete();
                break;
            case 5:
                resumeAfterRelogin();
                break;
            default:
                break;
        }
    }

    private void showSetPasswordScreen() {
        setActionBarTitle(R.string.act_login_function_set_password);
        String[] keys = {ResetPasscodeFragment.EXTRA_EMAIL, null};
        String[] values = {Settings.User.getEmail(this), null};
        // A link that opened the activity supplies its last path segment as the reset code; for
        // example, a path ending in "/abc" gives the code "abc".
        Uri data = getIntent().getData();
        if (data != null) {
            String code = data.getLastPathSegment();
            keys[1] = ResetPasscodeFragment.EXTRA_CODE;
            values[1] = code;
        }
        replaceFragment(new ResetPasscodeFragment(), ResetPasscodeFragment.TAG, keys, values);
    }

    private void showRegisterController() {
        setActionBarTitle(R.string.act_login_function_register_controller);
        replaceFragment(new CreateZoneFragment(), CreateZoneFragment.TAG);
    }

    private void showRegistrationComplete() {
        setActionBarTitle(R.string.act_login_function_registration_complete);
        replaceFragment(new RegistrationCompleteFragment(), RegistrationCompleteFragment.TAG);
    }

    /**
     * Entry point for other components whose request needs a fresh login.
     */
    public static void startForRelogin(Context context, iRequest request, ResultReceiver receiver) {
        Intent intent = new Intent(context, StartActivity.class);
        // NEW_TASK lets a context that is not an activity start this screen. REORDER_TO_FRONT
        // brings a running instance forward so onNewIntent adds to its queue instead of creating a
        // second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setAction(ACTION_RELOGIN);
        intent.putExtra(EXTRA_REQUEST, request);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startActivity(intent);
    }

    private void showCreateFacility() {
        setActionBarTitle(R.string.act_login_function_create_facility);
        replaceFragment(new CreateFacilityFragment(), CreateFacilityFragment.TAG);
    }

    private void resumeAfterRelogin() {
        // Step 5, reached after registration or a stored session, shows the login wait text, then
        // loads user roles; onRequestsCompleted opens the root screen on success.
        showPleaseWaitFor(getClass());
        requestUserRoles();
    }

    private void showTitleScreen() {
        setActionBarTitle(R.string.act_login_function_title);
        // A stored session key skips sign-in: the step is set to 5 and the roles are loaded
        // directly. Without one, the sign-in screen is shown.
        if (Settings.User.getSessionKey(this) != null) {
            Settings.FirstRunPrefs.setFirstTimeRegistrationStep(this, 5);
            showPleaseWait(R.string.title_please_wait, R.string.act_login_dialog);
            requestUserRoles();
        } else {
            replaceFragment(new SignInFragment(), SignInFragment.TAG);
        }
    }

    private void showSimpleSchedule() {
        setActionBarTitle(R.string.act_login_function_set_schedule);
        replaceFragment(new SimpleHvacScheduleFragment(), SimpleHvacScheduleFragment.TAG);
    }

    private void openRoot() {
        Intent intent = new Intent(this, RootActivity.class);
        startActivity(intent);
        // Zero animations make the switch to the root screen immediate. finish removes this
        // activity, so Back does not return to the wizard.
        overridePendingTransition(0, 0);
        finish();
    }

    private void requestUserRoles() {
        // The response comes back through onRequestsCompleted, where a successful roles response
        // calls openRoot.
        sendRequest(new UserRolesRequest.Search());
    }
}
