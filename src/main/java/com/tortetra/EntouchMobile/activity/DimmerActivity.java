/*
 * Shows the dimmers of one facility. It checks the facility id, time zone and role from the
 * intent, puts a DimmerListFragment in the content area and fetches dimmers through
 * DimmerRepository. The fragment reads the list back through getDimmers and reports selection and
 * refresh requests, which open the details screen or fetch again.
 */
package com.tortetra.EntouchMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.business.DomainError;
import com.tortetra.EntouchMobile.entity.DimmerEntity;
import com.tortetra.mobile.R;

import app.converter.EntityConverter;

import app.dimmer.DimmerRepository;

import app.dimmer2.DimmerListFragment;

import model.FacilityRole;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class DimmerActivity extends EntouchActivity implements DimmerListFragment.DimmerListHost {

	private long facilityId;
	private TimeZone timeZone;
	private FacilityRole facilityRole;

	public static void start(Context context, long facilityId, TimeZone timeZone, FacilityRole facilityRole) {
		Intent i = new Intent(context, DimmerActivity.class);
		i.putExtra("FacilityId", facilityId);
		i.putExtra("TimeZone", timeZone);
		i.putExtra("FacilityRole", facilityRole);

		context.startActivity(i);
	}

	private void readExtras() {
		Intent intent = getIntent();
		// Long.MIN_VALUE marks a missing id. Any absent required extra throws, so the screen never
		// runs without all three.
		facilityId = intent.getLongExtra("FacilityId", Long.MIN_VALUE);
		timeZone = (TimeZone) intent.getSerializableExtra("TimeZone");
		facilityRole = (FacilityRole) intent.getSerializableExtra("FacilityRole");

		if (facilityId == Long.MIN_VALUE) {
			throw new IllegalArgumentException("No facility id provided");
		}
		if (timeZone == null) {
			throw new IllegalArgumentException("No facility timezone");
		}
		if (facilityRole == null) {
			throw new IllegalArgumentException("No facility role");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readExtras();

		DimmerListFragment listFragment = DimmerListFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, listFragment, DimmerListFragment.class.getName()).commit();

		// The first fetch starts here, right after the fragment is added, so the spinner covers
		// the initial load.
		onRefreshRequested();
	}

	@Override
	public void onDimmerSelected(String key) {
		DimmerDetailsActivity.start(this, key, timeZone, facilityRole);
	}

	@Override
	public void onRefreshRequested() {
		showPleaseWait(R.string.title_please_wait, null);
		DimmerRepository.fetchByFacility(this, facilityId, resultReceiver);
	}

	private ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			dismissPleaseWait();
			// Result code 1 carries an Entities array that is converted to DimmerEntity. Any other
			// code carries an Error parcel whose message is shown, and the previous list is kept.
			if (resultCode == 1) {
				Parcelable[] entities = resultData.getParcelableArray("Entities");
				DimmerEntity[] converted = EntityConverter.convert(DimmerEntity.class, entities);
				DimmerActivity.this.entities = Arrays.asList(converted);
			}
			else {
				DomainError error = (DomainError) resultData.getParcelable("Error");
				showErrorDialog(error.message);
			}

			// The fragment is refreshed after either outcome; it is found by the tag used in
			// onCreate.
			DimmerListFragment listFragment = (DimmerListFragment) getSupportFragmentManager().findFragmentByTag(DimmerListFragment.class.getName());
			if (listFragment != null) {
				listFragment.refresh();
			}
		}
	};

	/**
	 * Null until the first successful fetch, so getDimmers can return null.
	 */
	private List<DimmerEntity> entities;
	@Override
	public List<DimmerEntity> getDimmers() {
		return entities;
	}
}
