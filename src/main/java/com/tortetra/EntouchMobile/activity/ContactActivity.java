/*
 * Lists the contacts of one facility, whose id and name arrive as intent extras. A support loader
 * queries the contact table through TableQuery with the projection below. The adapter binds each
 * row and wires its call, email and map buttons to CursorUtils. An empty view is shown while the
 * loaded cursor has no rows.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import android.support.v4.content.Loader;

import app.util.CursorUtils;

import app.util.Logger;

import base.BaseActivity;

public class ContactActivity extends BaseActivity {

	/**
	 * Starts with no cursor; the loader callbacks swap cursors in and out.
	 */
	private class ContactAdapter extends CursorAdapter {

		public ContactAdapter() {
			super(ContactActivity.this, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.row_contact, parent, false);
		}

		@Override
		public void bindView(View view, Context context,
				Cursor cursor) {

			// Column indexes follow PROJECTION: 1 type, 2 name, 3 email, 4 phone, 5 address, with
			// 0 being _id.
			final String phone = cursor.getString(4);
			final String email = cursor.getString(3);
			final String address = cursor.getString(5);

			((TextView) view.findViewById(R.id.row_contact_type)).setText(cursor.getString(1));
			((TextView) view.findViewById(R.id.row_contact_name)).setText(cursor.getString(2));
			((TextView) view.findViewById(R.id.row_contact_phone)).setText(phone);
			((TextView) view.findViewById(R.id.row_contact_email)).setText(email);
			((TextView) view.findViewById(R.id.row_contact_address)).setText(address);

			View map = view.findViewById(R.id.row_contact_map_button);
			View call = view.findViewById(R.id.row_contact_call_button);
			View send = view.findViewById(R.id.row_contact_email_button);

			// Listeners are reset on every bind because row views are reused; the captured values
			// belong to the row just bound.
			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CursorUtils.dialPhoneNumber(ContactActivity.this, phone);
				}
			});
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CursorUtils.sendEmail(ContactActivity.this, email);
				}
			});
			map.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CursorUtils.showOnMap(ContactActivity.this, address);
				}
			});

			// Only null hides an action, so an empty string keeps its button visible. Each text
			// field then copies its button's visibility, so a row with a null phone shows neither
			// number nor call button.
			map.setVisibility(address == null ? View.GONE : View.VISIBLE);
			call.setVisibility(phone == null ? View.GONE : View.VISIBLE);
			send.setVisibility(email == null ? View.GONE : View.VISIBLE);

			view.findViewById(R.id.row_contact_address).setVisibility(map.getVisibility());
			view.findViewById(R.id.row_contact_phone).setVisibility(call.getVisibility());
			view.findViewById(R.id.row_contact_email).setVisibility(send.getVisibility());
		}
	}

	public static final String EXTRA_FACILITY_NAME = ContactActivity.class.getName() + ".FacilityName";
	public static final String EXTRA_FACILITY_ID = ContactActivity.class.getName() + ".FacilityId";

	/**
	 * Unknown contact type codes fall back to 'Contact'. Name joins FirstName and LastName with a
	 * space, e.g. "Ann" and "Lee" give "Ann Lee". In SQL, any null part makes the whole Address
	 * null, which hides the map button.
	 */
	static final String[] PROJECTION = { "_id",
		"case ContactType     when 1 then 'Contact'      when 2 then 'Manager'      when 3 then 'Installer'      else 'Contact' end as ContactType",
		"ifNull(Name, FirstName || ' ' || LastName) as Name",
		"Email",
		"PhoneNumber",
		"Address || '\n' || City ||', ' || State || ' ' || Postalcode as Address"
	};

	/**
	 * A facilityId of -1 is rejected by onCreate, which uses -1 as the default for a missing
	 * extra.
	 */
	public static void start(Activity context, long facilityId, String facilityName) {
		Intent i = new Intent(context, ContactActivity.class);
		i.putExtra(EXTRA_FACILITY_ID, facilityId);
		i.putExtra(EXTRA_FACILITY_NAME, facilityName);
		context.startActivity(i);
	}

	private long facilityId;

	private ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		facilityId = getIntent().getLongExtra(EXTRA_FACILITY_ID, -1);
		// A missing id is logged and then thrown, so callers must go through start or set the
		// extra themselves.
		if (facilityId == -1) {
			Logger.log(this, "No facility id was provided");
			throw new IllegalArgumentException("You must supply a facility Id");
		}

		final String facilityName = getIntent().getStringExtra(EXTRA_FACILITY_NAME);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setSubtitle(facilityName);
		}

		setContentView(R.layout.activity_contact);

		adapter = new ContactAdapter();

		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(adapter);

		getSupportLoaderManager().initLoader(0, null, loaderCallbacks);

	}

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// The empty view is hidden with INVISIBLE rather than GONE when rows exist, so it
			// keeps its layout space.
			int visibility = data.getCount() > 0 ? View.INVISIBLE : View.VISIBLE;
			findViewById(android.R.id.empty).setVisibility(visibility);
			adapter.swapCursor(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the adapter's reference to the old cursor before the loader releases it.
			adapter.swapCursor(null);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The three text conditions and the facility filter are chained in this order on
			// TableQuery, and the facility id is passed as the bound argument for the ?
			// placeholder.
			return TableQuery.forTable(EntouchContract.ContactTable.class)
					.where("ifNull(Name, '') != ''")
					.orWhere("ifNull(Email, '') != ''")
					.orWhere("ifNull(PhoneNumber, '') != ''")
					.andWhere("FacilityId = ?", facilityId)
					.setProjection(PROJECTION)
					.loader(ContactActivity.this);
		}
	};
}
