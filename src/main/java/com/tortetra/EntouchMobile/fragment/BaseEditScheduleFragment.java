/*
 * Serves as the base for schedule-editing dialog fragments that target one device, identified by
 * the miwi address in the argument bundle, and that track which weekday is being edited. onCreate
 * reads the address and the day, and onSaveInstanceState writes the day back so a recreated
 * fragment resumes on it. The dialog gets a Save button that calls the host activity's onSave, and
 * back presses are passed to the activity. Subclasses supply the request, the unsaved-change check
 * and the send step.
 */
package com.tortetra.EntouchMobile.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import com.solvolor.library.common.Restful.Request.EntouchRequestBase;
import com.tortetra.mobile.R;

import app.common.DayOfWeek;
import app.dimmer2.BaseFormDialogFragment;

public abstract class BaseEditScheduleFragment extends BaseFormDialogFragment {

    private String miwiAddress;
    private DayOfWeek currentDay;


    public interface SaveListener {

        void onSave();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("CURRENT_DAY",currentDay);
    }

    @Override
    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = super.buildDialog(savedInstanceState);


        // The host activity must implement SaveListener, or the cast in this click handler throws
        // ClassCastException.
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((SaveListener) getActivity()).onSave();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Only the key-up of Back is handled, so the down event does not also call
                // onBackPressed. Returning true stops the dialog's own back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){

                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        });

        return builder;
    }

    public abstract EntouchRequestBase buildRequest();
    public abstract boolean hasUnsavedChanges();
    public abstract String sendSchedule();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null)
            throw new IllegalArgumentException("No argument bundle provided");

        miwiAddress = args.getString("DEVICE_MIWI_ADDRESS");
        if (miwiAddress == null)
            throw new IllegalArgumentException("No device miwi address provided");


        // Saved state wins over the arguments, and Sunday is used when neither holds a day.
        currentDay = (DayOfWeek) (savedInstanceState!=null? savedInstanceState.getSerializable("CURRENT_DAY"):
                args.getSerializable("CURRENT_DAY"));
        if (currentDay==null)
            currentDay=DayOfWeek.Sunday;

    }

    DayOfWeek getCurrentDay() {

        return currentDay;
    }

    void setCurrentDay(DayOfWeek currentDay) {
        this.currentDay = currentDay;
    }

    String getMiwiAddress() {
        return miwiAddress;
    }

    protected void showDayPicker() {

        ArrayAdapter<DayOfWeek> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, DayOfWeek.values());

        DialogInterface.OnClickListener dayChanged = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped list position is used as the day code, so the order of
                // DayOfWeek.values() in the adapter is taken to match fromCode. Going through
                // setCurrentDay lets a subclass override update its views.
                setCurrentDay(DayOfWeek.fromCode((byte) which));
                dialog.dismiss();
            }
        };

        new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, dayChanged)
                .show();
    }
}
