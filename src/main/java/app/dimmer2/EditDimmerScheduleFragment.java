/*
 * Edits a weekly dimmer schedule of four slots per day, held in schedule and indexed by day index
 * and slot. applySchedule places entities into that grid. The table shows the four slots of
 * selectedDay, and the time, level and skip listeners edit the entity behind the tapped row and
 * then redraw through refreshViews. On save, the edited day's slots are copied onto every day
 * checked in the day list, and the full 28 entries are checked by ScheduleValidator. They are then
 * handed to the host activity, which must implement ScheduleListener.
 */
package app.dimmer2;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.business.DomainError;
import com.tortetra.EntouchMobile.entity.DimmerScheduleEntity;
import com.tortetra.EntouchMobile.ui.DayListView;
import com.tortetra.mobile.R;

import app.adapters.EnumSpinnerAdapter;
import app.common.DayOfWeek;
import app.common.TimeFormatter;
import app.util.CursorUtils;
import app.validation.ScheduleValidator;

import java.util.Arrays;
import java.util.Locale;

public class EditDimmerScheduleFragment extends BaseFormDialogFragment {
	/**
	 * Starts all null; refreshViews and saveSchedule read entity fields directly, so every slot
	 * they reach must be filled first, normally through applySchedule.
	 */
	private DimmerScheduleEntity[][] schedule = new DimmerScheduleEntity[7][4];
	private DayOfWeek selectedDay = DayOfWeek.Sunday;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshViews();
	}

	private View.OnClickListener helpTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The indexes 0, 1 and 2 select matching entries from the parallel help title and help
			// message arrays, so both arrays must list the topics in the same order.
			showHelp(0);
		}
	};

	private View.OnClickListener helpLightLevelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showHelp(1);
		}
	};

	private View.OnClickListener helpSkipClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showHelp(2);
		}
	};

	@Override
	protected View onCreateFormView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_edit_dimmer_schedule, container, false);

		result.findViewById(R.id.frg_btn_current_day).setOnClickListener(dayClickListener);

		result.findViewById(R.id.txt_edit_dimmer_schedule_help_time).setOnClickListener(helpTimeClickListener);
		result.findViewById(R.id.txt_edit_dimmer_schedule_help_light_level_help).setOnClickListener(helpLightLevelClickListener);
		result.findViewById(R.id.txt_edit_dimmer_schedule_help_skip).setOnClickListener(helpSkipClickListener);

		ViewGroup table = (ViewGroup) result.findViewById(R.id.frg_tbl_edit_hvac_schedule);
		for (int i = 0; i < 4; i++) {
			// Child 0 of the table is the header, so slots 0 to 3 sit in children 1 to 4.
			ViewGroup row = (ViewGroup) table.getChildAt(i + 1);

			TextView timeText = (TextView) row.findViewById(R.id.txt_edit_dimmer_schedule_date);
			TextView lightText = (TextView) row.findViewById(R.id.txt_edit_dimmer_schedule_light_level);
			CheckBox skipText = (CheckBox) row.findViewById(R.id.txt_edit_dimmer_schedule_skip);

			lightText.setOnClickListener(lightLevelClickListener);
			timeText.setOnClickListener(timeClickListener);
			skipText.setOnCheckedChangeListener(skipCheckedListener);
		}

		return result;
	}

	private void showHelp(int index) {
		String msg = getResources().getStringArray(R.array.edit_dimmer_schedule_help_messages)[index];
		String title = getResources().getStringArray(R.array.edit_dimmer_schedule_help_titles)[index];

		new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setMessage(msg)
			.setNeutralButton(R.string.bttn_ok, null)
			.show();

	}

	/**
	 * Expects v to be a direct child of a row, and that row a direct child of the table. For
	 * example, the third table child maps to slot 1 of selectedDay.
	 */
	private DimmerScheduleEntity entityForView(View v) {
		ViewGroup row = (ViewGroup) v.getParent();
		int id = row.getId();

		// the first row of the table is the header
		ViewGroup table = (ViewGroup) row.getParent();
		int index = table.indexOfChild(row) - 1;

		return schedule[selectedDay.index][index];
	}

	private View.OnClickListener lightLevelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final DimmerScheduleEntity entity = entityForView(view);

			// light levels from 100% down to 10% in steps of 5
			final BaseAdapter adapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return 19;
				}

				@Override
				public Object getItem(int position) {
					return getItemId(position);
				}

				@Override
				public long getItemId(int position) {
					// Position 0 gives (18+2)*5 = 100 and position 18 gives 2*5 = 10, so the list
					// runs from 100 down to 10 in steps of 5. getItem boxes this same value.
					return (18 - position + 2) * 5;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, parent, false);
					}

					TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
					text1.setText(String.format(Locale.US, "%d %%", (int) getItemId(position)));

					return convertView;
				}
			};

			new AlertDialog.Builder(getActivity())
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The entity was captured when the row was tapped, so the level goes
							// to that slot even if the day changes before the pick.
							entity.lightLevel = (int) adapter.getItemId(which);
							refreshViews();
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.bttn_cancel, null)
					.show();
		}
	};

	private CompoundButton.OnCheckedChangeListener skipCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			DimmerScheduleEntity entity = entityForView(buttonView);
			// refreshViews calls setChecked, which fires this listener when the state changes; in
			// that case it writes back the value it has just read.
			entity.skipped = isChecked;

			CursorUtils.updateCheckedStyle(buttonView);
		}
	};

	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final DimmerScheduleEntity entity = entityForView(v);

			TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// The slot was captured on click, and the picker opened at its current hour
					// and minute in 12-hour mode.
					entity.hour = hourOfDay;
					entity.minutes = minute;

					refreshViews();
				}
			};

			new TimePickerDialog(getActivity(), timeSetListener, entity.hour, entity.minutes, false)
					.show();
		}
	};

	private View.OnClickListener dayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			new AlertDialog.Builder(getActivity())
				.setAdapter(new EnumSpinnerAdapter<>(getActivity(), DayOfWeek.class), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Relies on the adapter listing DayOfWeek constants in values() order, so
						// that which maps to the day shown.
						DayOfWeek dayOfWeek = DayOfWeek.values()[which];
						setSelectedDay2(dayOfWeek);
					}
				}).setNegativeButton(R.string.bttn_cancel, null)
			.show();

		}
	};

	private void refreshViews() {
		View content = getView();

		// Returns early before the view exists or after it is destroyed; the grid still holds any
		// changes.
		if (content == null)
			return;

		Button selectedDayButton = (Button) content.findViewById(R.id.frg_btn_current_day);
		selectedDayButton.setText(selectedDay.toString());

		DayListView dayListView = (DayListView) content.findViewById(R.id.schedule_day_list);
		dayListView.setSelectedDay(selectedDay);

		ViewGroup table = (ViewGroup) content.findViewById(R.id.frg_tbl_edit_hvac_schedule);

		for (int i = 0; i < 4; i++) {
			DimmerScheduleEntity entity = schedule[selectedDay.index][i];

			ViewGroup row = (ViewGroup) table.getChildAt(i + 1);

			TextView timeText = (TextView) row.findViewById(R.id.txt_edit_dimmer_schedule_date);
			TextView lightText = (TextView) row.findViewById(R.id.txt_edit_dimmer_schedule_light_level);
			CheckBox skipText = (CheckBox) row.findViewById(R.id.txt_edit_dimmer_schedule_skip);

			timeText.setText(TimeFormatter.format(entity.hour, entity.minutes));
			lightText.setText(TimeFormatter.formatPercent(entity.lightLevel));
			skipText.setChecked(entity.skipped);

			CursorUtils.updateCheckedStyle(skipText);
		}
	}

	private void setSelectedDay2(DayOfWeek day) {
		// Re-selecting the current day does not redraw.
		if (selectedDay != day) {
			selectedDay = day;

			refreshViews();
		}
	}

	public void applySchedule(int thermostat, int slope, DimmerScheduleEntity[] entities) {
		for (DimmerScheduleEntity entity: entities) {
			// Entities are placed by their own dayOfWeek (0 to 6) and slot (0 to 3); if two share
			// a cell, the later one wins.
			schedule[entity.dayOfWeek][entity.period] = (DimmerScheduleEntity) entity.clone();
		}

		setSelectedDay2(DayOfWeek.fromValue(thermostat));
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		MenuItem save = menu.add("Save")
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						saveSchedule();
						return true;
					}
				})
				.setIcon(android.R.drawable.ic_menu_save);

		// The item goes into the action bar when there is room, and into the overflow menu
		// otherwise.
		MenuItemCompat.setShowAsAction(save, MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	private void saveSchedule() {
		ScheduleListener schedulable = (ScheduleListener) getActivity();
		if (schedulable == null) {
			return;
		}

		// getView() must be non-null here, so saving is only possible while the form is shown.
		DayListView dayListView = (DayListView) getView().findViewById(R.id.schedule_day_list);

		DimmerScheduleEntity[] overrides = new DimmerScheduleEntity[7 * 4];
		DayOfWeek[] selected = dayListView.getSelectedDays();

		// days checked in the day list get the schedule of the day being edited
		int i = 0;
		for (DayOfWeek day: DayOfWeek.values()) {
			// Arrays.binarySearch needs selected sorted in DayOfWeek declaration order, because
			// enums compare by ordinal. Checked days take the edited day's slots, and all other
			// days keep their own.
			DimmerScheduleEntity[] source = Arrays.binarySearch(selected, day) < 0 ? schedule[day.index] : schedule[selectedDay.index];
			for (int j = 0; j < 4; j++) {
				DimmerScheduleEntity s = (DimmerScheduleEntity) source[j].clone();
				// The copy is relabelled with the target day, so slots borrowed from the edited
				// day carry the right dayOfWeek. Entries end up ordered by day, then slot.
				s.dayOfWeek = day.index;

				overrides[i++] = s;
			}
		}

		ScheduleValidator validator = new ScheduleValidator();
		DomainError error = validator.validate(getActivity(), overrides);

		// A null error means all entries passed; otherwise the host is cast to EntouchActivity to
		// show the message.
		if (error == null)
			schedulable.onScheduleSaved(overrides);
		else
			((EntouchActivity) getActivity()).showErrorDialog(error.message);
	}

	/**
	 * The host activity must implement this interface, since saveSchedule casts getActivity() to
	 * it.
	 */
	public interface ScheduleListener {
		void onScheduleSaved(DimmerScheduleEntity[] schedule);
	}
}
