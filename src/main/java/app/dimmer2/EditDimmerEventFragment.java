/*
 * Edits one dimmer event, either a new one or a stored one, and sends a create or update request
 * to the host activity. The arguments read in onCreate pick the mode: an EventId means edit, and
 * its absence means create. The same layout is built by inflateView whether the fragment is
 * embedded or shown as a dialog, and onActivityCreated then fills the fields. In edit mode a
 * loader replaces them with the stored row. Each picker listener changes startDate, endDate or
 * lightLevel, sets changed and calls updateViews, and save() builds the request from those fields.
 */
package app.dimmer2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvolor.library.common.Restful.Request.DimmerEventRequest;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class EditDimmerEventFragment extends DialogFragment {
	/**
	 * Column order matters: onLoadFinished reads start, end and level by position 0, 1 and 2.
	 */
	private static final String[] PROJECTION = {"StartDateTime", "EndDateTime", "LightLevel"};

	/**
	 * Set only when a picker actually changes a value; the dialog's key listener uses it to decide
	 * whether Back goes to the activity.
	 */
	public boolean changed = false;
	private byte period;
	private byte lightLevel;
	private Date startDate;
	private Date endDate;
	/**
	 * Null means create mode; a non-null id makes save() send an update and makes
	 * onActivityCreated start the loader.
	 */
	private Long eventId;
	private String deviceMac;
	private TextView startDateView;
	private TextView startTimeView;
	private TextView endDateView;
	private TextView endTimeView;
	private TextView lightLevelView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if (arguments != null) {
			period = arguments.getByte("Period");
			// -1 stands for a missing EventId, which is turned into null so that a missing
			// argument leads to create mode.
			eventId = arguments.getLong("EventId", -1);
			if (eventId == -1) {
				eventId = null;
			}

			deviceMac = arguments.getString("DeviceMac");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.frg_edit_hvac_event, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.save:
				save();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When shown as a dialog, onCreateDialog inflates the view itself, so returning null here
		// avoids building a second layout.
		if (!getShowsDialog()) {
			return inflateView(inflater, container, savedInstanceState);
		}

		return null;
	}

	private View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both display paths call this, so the view fields are set before onActivityCreated calls
		// updateViews.
		View view = inflater.inflate(R.layout.fragment_edit_dimmer_event, container, false);

		// These start and end values are placeholders; onActivityCreated overwrites them in create
		// mode, and the loader overwrites them in edit mode.
		Calendar now = Calendar.getInstance();
		startDate = now.getTime();
		now.add(Calendar.HOUR, 1);
		endDate = now.getTime();

		startDateView = (TextView) view.findViewById(R.id.txt_edit_dimmer_event_start_date);
		startTimeView = (TextView) view.findViewById(R.id.txt_edit_dimmer_event_start_time);
		endDateView = (TextView) view.findViewById(R.id.txt_edit_dimmer_event_end_date);
		endTimeView = (TextView) view.findViewById(R.id.txt_edit_dimmer_event_end_time);
		lightLevelView = (TextView) view.findViewById(R.id.txt_edit_dimmer_event_light_level);

		startDateView.setOnClickListener(startDateClickListener);
		startTimeView.setOnClickListener(startTimeClickListener);
		endDateView.setOnClickListener(endDateClickListener);
		endTimeView.setOnClickListener(endTimeClickListener);
		lightLevelView.setOnClickListener(lightLevelClickListener);

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		return new AlertDialog.Builder(getActivity())
				.setView(inflateView(inflater, null, savedInstanceState))
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						save();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Only a Back release after a change is sent to the activity's
						// onBackPressed and consumed; returning false otherwise lets the dialog
						// handle Back itself.
						if (changed && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							getActivity().onBackPressed();
							return true;
						} else
							return false;
					}
				})
				.create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The stored row arrives asynchronously, so the updateViews call below first shows the
		// placeholders from inflateView until onLoadFinished runs.
		if (eventId != null) {
			getLoaderManager().initLoader(0, null, loaderCallbacks);
		} else {
			Calendar calendar = Calendar.getInstance();
			startDate = calendar.getTime();

			// A new event defaults to one hour long, starting now, at light level 50.
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			endDate = calendar.getTime();
			lightLevel = 50;
		}

		// The Save menu item exists only in embedded mode, because the dialog has its own Save
		// button.
		if (!getShowsDialog()) {
			setHasOptionsMenu(true);
		}

		updateViews();
	}

	private void save() {
		EntouchActivity activity = (EntouchActivity) getActivity();
		if (activity == null)
			return;

		// after() is strict, so an event whose start equals its end passes this check; only a
		// start later than the end shows the error.
		if (startDate.after(endDate)) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.title_error)
					.setMessage(R.string.edit_hvac_event_error_msg)
					.setNeutralButton(R.string.bttn_ok, null)
					.show();
			return;
		}

		DimmerEventRequest request;
		// An update carries only the times and level, while a create also sends the period and
		// device MAC taken from the arguments.
		if (eventId != null) {
			DimmerEventRequest.Update updateRequest = new DimmerEventRequest.Update(eventId);
			updateRequest.setStartDateTime(startDate);
			updateRequest.setEndDateTime(endDate);
			updateRequest.setLightLevel(lightLevel);
			request = updateRequest;
		} else {
			DimmerEventRequest.Create createRequest = new DimmerEventRequest.Create();
			createRequest.setStartDateTime(startDate);
			createRequest.setEndDateTime(endDate);
			createRequest.setEventPeriod(period);
			createRequest.setLightLevel(lightLevel);
			createRequest.setDeviceMacAddress(deviceMac);
			request = createRequest;
		}

		activity.sendRequest(request);
	}

	private View.OnClickListener startDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Setting only year, month and day keeps the time of day of startDate. Picker
					// months and Calendar.MONTH are both zero-based, so they match without
					// conversion.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(startDate);

					// make sure user changed something
					if(calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == monthOfYear && calendar.get(Calendar.DAY_OF_MONTH) == dayOfMonth)
						return;

					changed = true;

					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					startDate = calendar.getTime();
					updateViews();
				}
			};

			Calendar calendar = Calendar.getInstance(Locale.US);
			calendar.setTime(startDate);

			DatePickerDialog dialog = new DatePickerDialog(EditDimmerEventFragment.this.getActivity(), onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
	};
	private View.OnClickListener startTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Only hour and minute are replaced, so seconds and milliseconds carry over: a
					// start of 10:15:42 picked as 11:00 becomes 11:00:42.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(startDate);

					// make sure user changed something
					if(calendar.get(Calendar.HOUR_OF_DAY) == hourOfDay && calendar.get(Calendar.MINUTE) == minute)
						return;

					changed = true;

					calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendar.set(Calendar.MINUTE, minute);

					startDate = calendar.getTime();
					updateViews();
				}
			};

			Calendar calendar = Calendar.getInstance(Locale.US);
			calendar.setTime(startDate);
			// false opens the picker in 12-hour mode, which matches the hh:mm a text shown by
			// updateViews.
			TimePickerDialog dialog = new TimePickerDialog(getActivity(), onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
			dialog.show();
		}
	};
	private View.OnClickListener endDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Same as the start date picker, but applied to endDate. No check against
					// startDate happens here; save() performs that check.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(endDate);

					// make sure user changed something
					if(calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == monthOfYear && calendar.get(Calendar.DAY_OF_MONTH) == dayOfMonth)
						return;

					changed = true;

					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					endDate = calendar.getTime();
					updateViews();
				}
			};

			Calendar calendar = Calendar.getInstance(Locale.US);
			calendar.setTime(endDate);
			DatePickerDialog dialog = new DatePickerDialog(EditDimmerEventFragment.this.getActivity(), onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
	};
	private View.OnClickListener endTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Replaces only the hour and minute of endDate, so the date and any seconds
					// stay unchanged.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(endDate);

					// make sure user changed something
					if(calendar.get(Calendar.HOUR_OF_DAY) == hourOfDay && calendar.get(Calendar.MINUTE) == minute)
						return;

					changed = true;

					calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendar.set(Calendar.MINUTE, minute);

					endDate = calendar.getTime();
					updateViews();
				}
			};

			Calendar calendar = Calendar.getInstance(Locale.US);
			calendar.setTime(endDate);
			TimePickerDialog dialog = new TimePickerDialog(getActivity(), onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
			dialog.show();
		}
	};
	private View.OnClickListener lightLevelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// light levels from 100% down to 10% in steps of 5
			final List<Byte> options = new LinkedList<Byte>();
			// This gives 19 entries (100, 95, … 10), and the loop stops once i drops to 5. All
			// values fit in a byte.
			for (byte i = 100; i >= 10; i -= 5) {
				options.add(i);
			}

			ArrayAdapter<Byte> adapter = new ArrayAdapter<Byte>(getActivity(), android.R.layout.simple_list_item_1, options) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View result = super.getView(position, convertView, parent);

					TextView text1 = (TextView) result.findViewById(android.R.id.text1);
					// The default adapter text would be the bare number, so the text is
					// overwritten to show a percent, for example 75 shows as "75%".
					text1.setText(String.format(Locale.US, "%d%%", options.get(position)));

					return result;
				}
			};

			AlertDialog.OnClickListener onClickListener = new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes options directly: 0 is 100 and 2 is 90.
					lightLevel = options.get(which);
					changed = true;
					updateViews();
				}
			};

			new AlertDialog.Builder(getActivity())
					.setAdapter(adapter, onClickListener)
					.setNegativeButton(R.string.bttn_cancel, null)
					.show();
		}
	};

	/**
	 * Needs the TextViews from inflateView, so it must only be called after the view exists.
	 */
	private void updateViews() {
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

		startDateView.setText(sdf.format(startDate));
		endDateView.setText(sdf.format(endDate));

		// A single formatter is reused: the date pattern first, then the time pattern, which gives
		// text such as 02:30 PM.
		sdf.applyPattern("hh:mm a");

		startTimeView.setText(sdf.format(startDate));
		endTimeView.setText(sdf.format(endDate));

		lightLevelView.setText(getString(R.string.edit_dimmer_event_light_level, lightLevel));
	}

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Queries the DcEventTable row whose _id equals eventId, limited to the PROJECTION
			// columns.
			return TableQuery.forTable(EntouchContract.DcEventTable.class)
					.where("_id = ?", eventId)
					.setProjection(PROJECTION)
					.loader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// If no row matches, the current values stay as they are and are only redrawn.
			if (data.moveToFirst()) {
				// Start and end are stored as epoch milliseconds.
				startDate = new Date(data.getLong(0));
				endDate = new Date(data.getLong(1));
				// Read as a short and narrowed to a byte; levels from 10 to 100 keep their value.
				lightLevel = (byte)data.getShort(2);
			}

			updateViews();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	};
}
