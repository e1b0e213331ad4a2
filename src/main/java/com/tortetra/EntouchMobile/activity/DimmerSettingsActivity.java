/*
 * Shows one dimmer, handed over in the launch intent, and lets the user edit it on two pager
 * pages, Settings and Security, while a status fragment and a header fragment display its state.
 * The hosted fragments read from the shared `dimmer` field through this activity's host getters,
 * so that field must be set before any view refresh. Saving compares what the pages hold against
 * `dimmer`, sends a DimmerEntity carrying only the changed values to DimmerRepository, and
 * finishes with RESULT_OK once the user confirms the success dialog. The refresh menu item reloads
 * the dimmer by name and replaces `dimmer` when the result arrives.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.business.DomainError;
import com.tortetra.EntouchMobile.entity.DimmerEntity;
import com.tortetra.EntouchMobile.fragment.DeviceDetailsHeaderFragment;
import com.tortetra.EntouchMobile.fragment.DeviceDetailsHeaderFragment.DeviceStatus;
import com.tortetra.EntouchMobile.fragment.DimmerStatusFragment;
import com.tortetra.mobile.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.dimmer.DimmerRepository;
import app.dimmer2.DimmerSecuritySettingsFragment;
import app.dimmer2.DimmerSettingsFragment;
import app.converter.EntityConverter;
import app.adapters.SettingsPagerAdapter;
import app.validation.DimmerValidator;
import model.DimmerHoldDuration;
import model.DimmerSchedule;
import model.KeypadLock;
import model.ProgramPeriod;

public class DimmerSettingsActivity extends EntouchActivity implements	DimmerStatusFragment.DimmerStatusSource, DimmerSecuritySettingsFragment.SecuritySettingsHost, 
		DimmerSettingsFragment.DimmerSettingsHost, DeviceDetailsHeaderFragment.StatusHost {
	/**
	 * Intent extra key holding the DimmerEntity; startDimmerSettings writes it and
	 * readDimmerFromIntent reads it.
	 */
	public final static String EXTRA_DEVICE = DimmerSettingsActivity.class.getName() + ".Device";
	private DimmerSettingsFragment settingsFragment;
	private DimmerSecuritySettingsFragment securityFragment;
    /**
     * Last loaded dimmer: set in onCreate, replaced by loadReceiver, read by every host getter and
     * used as the baseline in collectChangedSettings.
     */
    private DimmerEntity dimmer;
    
    /**
     * The wait dialog opened here is closed by loadReceiver, whether the fetch succeeds or fails.
     */
    private void refreshDimmer() {
		showPleaseWait(R.string.title_please_wait, null);
		DimmerRepository.fetchByMacAddress(this, dimmer.name, loadReceiver);
    }
    
    /**
     * Posts to a main-looper Handler so the dialogs and finish() run on the UI thread; result code
     * 1 means success.
     */
    private ResultReceiver saveReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			hideLoading();
			if (resultCode == 1) {
				
				// Of the two setNeutralButton calls, the later one takes effect, so OK sets
				// RESULT_OK and closes the screen.
				new AlertDialog.Builder(DimmerSettingsActivity.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setNeutralButton(R.string.bttn_ok, null)
						.setTitle(R.string.title_success)
						.setMessage(R.string.act_dimmer_settings_dlg_update_success)
						.setNeutralButton(R.string.bttn_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent result = new Intent();
								setResult(RESULT_OK, result);
								finish();
								
							}
						})
						.show();
				
				
				
			} else {
				// Failure results are expected to carry a DomainError under the "Error" key.
				DomainError error = resultData.getParcelable("Error");
				showErrorDialog(error.message);
			}
		}
	};
    
    /**
     * Compares the current dimmer settings with the possibly modified settings in the fragments.
     * If there are changes, a new DimmerEntity will be created that contains only the changes.
     * I.e. if the profile is unchanged, the new DimmerEntity.profile will be null.
     * The Dimmer entity is then validated and handed to the repository for update.
     */
    private void saveChanges() {
    	Map<String, Object> changedSettings = collectChangedSettings();
    	if (changedSettings.isEmpty()) {
    		new AlertDialog.Builder(this)
    			.setTitle(R.string.act_zone_settings_dlg_no_changes_title)
    			.setMessage(R.string.act_zone_settings_dlg_no_changes_msg)
    			.setIcon(android.R.drawable.ic_dialog_alert)
    			.show();
    	} else {
    		// Starts from an empty entity so that unchanged fields keep their defaults; e.g. if
    		// only the passcode changed, the entity holds just name and group.
    		DimmerEntity changedDimmer = new DimmerEntity();
    		changedDimmer.name = dimmer.name;
    		DimmerHoldDuration holdDuration = null;
    		if (changedSettings.containsKey("LightLevel")) {
    			changedDimmer.endLevel = (Integer) changedSettings.get("LightLevel");
    			// The hold duration is sent only together with a light level, and it goes to
    			// update() as a separate argument rather than inside the entity.
    			holdDuration = (DimmerHoldDuration) changedSettings.get("OverrideDuration");
    		}
    		// Map keys become entity fields: "SecurityMode" to profile, "HoldDuration" to
    		// schedule, "Passcode" to group.
    		if (changedSettings.containsKey("SecurityMode"))
    			changedDimmer.profile = (KeypadLock) changedSettings.get("SecurityMode");
    		if (changedSettings.containsKey("HoldDuration"))
    			changedDimmer.schedule = (DimmerSchedule) changedSettings.get("HoldDuration");
    		if (changedSettings.containsKey("Passcode"))
    			changedDimmer.group = (String) changedSettings.get("Passcode");
    		
    		// validate changes:
    		DimmerValidator[] validators = new DimmerValidator[] { 
    				DimmerValidator.noOpValidator(), 
    				DimmerValidator.passcodeValidator() };
    		// Validators run in array order; the first error stops the save and nothing is sent.
    		for (DimmerValidator validator : validators) {
    			DomainError error = validator.validate(changedDimmer);
    			if (error != null) {
    				showErrorDialog(error.message);
    				return;
    			}
    		}
    		
    		// Paired with hideLoading() at the start of saveReceiver.
    		showLoading();
    		DimmerRepository.update(this, changedDimmer, holdDuration, saveReceiver);
    	}
    }
    
    /**
     * Checks the current settings of the fragments against this.dimmer.
     * @return a map of the changed settings, empty if there are no changes.
     */
    private Map<String, Object> collectChangedSettings() {
    	HashMap<String, Object> changedSettings = new HashMap<String, Object>();
    	
    	// light level & hold duration
    	Integer level = this.settingsFragment.getLightLevel();
    	// A non-null level always counts as a change, with no comparison to dimmer.endLevel;
    	// "OverrideDuration" is put beside it even when null.
    	if (level != null) {
    		changedSettings.put("LightLevel", level);
    		DimmerHoldDuration holdDuration = this.settingsFragment.getHoldDuration();
    		changedSettings.put("OverrideDuration", holdDuration);
    	}
    	
		// keypad lock
    	KeypadLock newSecurityMode = this.securityFragment.getSelectedLockMode();
    	// Compared by identity with !=, not equals(), so a distinct but equal object still counts
    	// as a change.
    	if (newSecurityMode != this.dimmer.profile)
    		changedSettings.put("SecurityMode", newSecurityMode);
    	
    	// hold duration
    	DimmerSchedule newHoldDuration = this.securityFragment.getSelectedHoldDuration();
    	// Same identity comparison as the lock mode, here against dimmer.schedule.
    	if (newHoldDuration != this.dimmer.schedule)
    		changedSettings.put("HoldDuration", newHoldDuration);
    	
    	// passcode
    	String newPasscode = this.securityFragment.getPasscode();
    	// Throws if the fragment returns a null passcode; a null stored group is shown as "" and
    	// compared as "". Only a different string counts as a change.
    	if (newPasscode.compareTo(this.dimmer.group != null ? this.dimmer.group : "") != 0)
    		changedSettings.put("Passcode", newPasscode);
    	
    	return changedSettings;
    }
    
    /**
     * Uses only the first entity returned; an empty array keeps the dimmer already shown.
     */
    private ResultReceiver loadReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Closes the dialog opened by refreshDimmer before checking the result code.
			dismissPleaseWait();
			if (resultCode == 1) {
				Parcelable[] parcelables = resultData.getParcelableArray("Entities");
				// When the result is empty or null, `dimmer` and the views stay as they were.
				DimmerEntity[] dimmers = EntityConverter.convert(DimmerEntity.class, parcelables);
				if (dimmers != null && dimmers.length > 0) {
					dimmer = dimmers[0];
					refreshViews();
				}
			} else {
				DomainError error = resultData.getParcelable("Error");
				showErrorDialog(error.message);
			}
		}
		
    };
    
    /**
     * Starts for result with request code 0; the caller receives RESULT_OK only after a successful
     * save.
     */
    public static final void startDimmerSettings(Activity context, DimmerEntity dimmer) {
    	Intent intent = new Intent(context, DimmerSettingsActivity.class);
    	intent.putExtra(EXTRA_DEVICE, dimmer);
    	context.startActivityForResult(intent, 0);
    }
    
	/**
	 * Throws when the extra is missing, which ends onCreate before any fragment is set up.
	 */
	private void readDimmerFromIntent() {
		Intent intent = getIntent();
		this.dimmer = intent.getParcelableExtra(EXTRA_DEVICE);
		if (this.dimmer == null)
			throw new IllegalArgumentException("No DimmerProvided");
	}
	
	/**
	 * Both fragments are looked up by id in the layout set in onCreate, so this must run after
	 * setContentView.
	 */
	private void refreshViews() {
		DimmerStatusFragment statusFragment = (DimmerStatusFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_status);
		statusFragment.updateViews();
		DeviceDetailsHeaderFragment headerFragment = (DeviceDetailsHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.device_details_header);
		headerFragment.refreshStatus();
		
	}

	/**
	 * Maps flags to statuses: scheduled gives Online and enabled gives DrActive; e.g. both true
	 * gives [Online, DrActive], neither gives an empty array.
	 */
	@Override
	public DeviceStatus[] getStatuses() {
		if (this.dimmer == null)
			return new DeviceStatus[0];
		
		List<DeviceStatus> statuses = new LinkedList<DeviceStatus>();
		if (this.dimmer.scheduled)
			statuses.add(DeviceStatus.Online);
		if (this.dimmer.enabled)
			statuses.add(DeviceStatus.DrActive);
		
		return statuses.toArray(new DeviceStatus[statuses.size()]);
	}

	@Override
	public ProgramPeriod getScheduleState() {
		return this.dimmer != null ? dimmer.mode : null;
	}

	/**
	 * Derived from the schedule through DimmerHoldDuration.fromSchedule, while getHoldDuration2
	 * returns the raw schedule.
	 */
	@Override
	public DimmerHoldDuration getHoldDuration() {
		return this.dimmer != null ? DimmerHoldDuration.fromSchedule(dimmer.schedule) : null;
	}

	@Override
	public String getStatusText() {
		return this.dimmer != null ? this.dimmer.type : null;
	}

	@Override
	public DimmerSchedule getHoldDuration2() {
		return this.dimmer != null ? this.dimmer.schedule : null;
	}

	@Override
	public Integer getLevel() {
		return this.dimmer != null ? this.dimmer.endLevel : null;
	}

	@Override
	public String getPasscode() {
		return this.dimmer != null ? this.dimmer.group : null;
	}

	@Override
	public KeypadLock getLockState() {
		return this.dimmer != null ? this.dimmer.profile : null;
	}

	/**
	 * Shows a help dialog with a single OK button that only closes it.
	 */
	@Override
	public void showHelp(int aTitleResourceId, int aBodyTextResourceId) {
		new AlertDialog.Builder(DimmerSettingsActivity.this)
	    .setTitle(aTitleResourceId)
	    .setMessage(aBodyTextResourceId)
	    .setNegativeButton(R.string.bttn_ok, null)
	    .show();
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dimmer_settings);
		
		// The dimmer must be set first because refreshViews updates fragments hosted by this
		// activity.
		readDimmerFromIntent();
		refreshViews();
				
		// The fragments are created before any save can run; saveChanges reads from these fields.
		// After recreation the pager gets back the restored ones, so those are used.
		securityFragment = findFragment(DimmerSecuritySettingsFragment.class, new DimmerSecuritySettingsFragment());
		settingsFragment = findFragment(DimmerSettingsFragment.class, new DimmerSettingsFragment());
		// Page order is Settings then Security, matching the title array.
		SettingsPagerAdapter pagerAdapter = new SettingsPagerAdapter(this);
		pagerAdapter.updateFragments(new Fragment[] { settingsFragment, securityFragment }, 
				new String[] { "Settings", "Security" });
		
		ViewPager pager = (ViewPager) this.findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		
	}
	
	/**
	 * Returns the first fragment in the manager that is an instance of clazz, or the fallback when
	 * there is none; the fallback is built by the caller even when it goes unused.
	 */
	private <X extends Fragment> X findFragment(Class<X> clazz, X fallback) {
		for (Fragment fragment : getSupportFragmentManager().getFragments())
			if (clazz.isInstance(fragment))
				return clazz.cast(fragment);
		return fallback;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    getMenuInflater().inflate(R.menu.activity_device, menu);
	    // The Save item is added in code after the activity_device menu, and its click listener
	    // calls saveChanges and consumes the click.
	    MenuItem saveItem = menu.add("Save");
	    saveItem.setIcon(android.R.drawable.ic_menu_save);
	    saveItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				saveChanges();
				return true;
			}
		});
	    MenuItemCompat.setShowAsAction(saveItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
	    switch (item.getItemId()) {
	        // Reloads the dimmer from the repository; any unsaved edits in the pages are not
	        // collected.
	        case R.id.refresh:
	        	refreshDimmer();
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
