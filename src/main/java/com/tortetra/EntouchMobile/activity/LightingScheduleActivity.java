/*
 * Shows the lighting schedules of one lighting controller, named by its MAC address, and edits
 * them. A tapped slot opens the basic or the advanced editor of its relay under the "EditFragment"
 * tag; per-day offsets of the advanced editor open in a dialog under the "OffsetFragment" tag.
 * Saves, pushes and undos of a relay's pending schedule are sent here, and each success fetches
 * the controller and its schedules again.
 */
package com.tortetra.EntouchMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvolor.library.common.Restful.Request.AdvancedLightingScheduleRequest;
import com.solvolor.library.common.Restful.Request.LightLoadRequest;
import com.solvolor.library.common.Restful.Request.LightingScheduleRequest;
import com.solvolor.library.common.Restful.Request.PendingLightingScheduleRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.fragment.BaseEditScheduleFragment;
import com.tortetra.EntouchMobile.fragment.EditAdvancedLightingScheduleFragment;
import com.tortetra.EntouchMobile.fragment.EditLightingScheduleFragment;

import app.common.DayOfWeek;
import app.dimmer2.LightingDailyOffsetFragment;
import app.dimmer2.LightingScheduleFragment;
import lighting.LightState;
import model.ShadeAction;

public class LightingScheduleActivity extends EntouchActivity implements LightingScheduleFragment.ScheduleActions,
        EditLightingScheduleFragment.AdvancedScheduleListener, EditAdvancedLightingScheduleFragment.AdvancedLightingScheduleHost,
        LightingDailyOffsetFragment.OffsetFragmentHost {

    public static final String EXTRA_MAC_ADDRESS = LightingScheduleActivity.class.getName() + ".MacAddress";

    public static void launch(Context context, String macAddress) {
        Intent intent = new Intent(context, LightingScheduleActivity.class);
        intent.putExtra(EXTRA_MAC_ADDRESS, macAddress);
        context.startActivity(intent);
    }

    private String macAddress;

    private BaseEditScheduleFragment getEditFragment() {
        return (BaseEditScheduleFragment) getSupportFragmentManager().findFragmentByTag("EditFragment");
    }

    /**
     * The editor replaces the schedule on the back stack, so Back and a save return to it.
     */
    private void showEditFragment(BaseEditScheduleFragment fragment, Bundle args) {
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "EditFragment")
                .addToBackStack(null).commit();
    }

    /**
     * Arguments of either editor: the controller, the relay (0 to 3) and the day first shown.
     */
    private Bundle editArguments(int relayNumber, int dayOfWeek) {
        Bundle args = new Bundle(4);
        args.putString("DEVICE_MIWI_ADDRESS", macAddress);
        args.putInt("RELAY_NUMBER", relayNumber);
        args.putSerializable("CURRENT_DAY", DayOfWeek.fromCode((byte) dayOfWeek));
        args.putBoolean("ADVANCED_SCHEDULE_SUPPORTED", true);
        return args;
    }

    @Override
    public void sendTraditionalSchedule(int relayNumber, int dayOfWeek, int period) {
        showEditFragment(new EditLightingScheduleFragment(), editArguments(relayNumber, dayOfWeek));
    }

    @Override
    public void sendAdvancedSchedule(int relayNumber, int dayOfWeek, int period) {
        showEditFragment(new EditAdvancedLightingScheduleFragment(), editArguments(relayNumber, dayOfWeek));
    }

    @Override
    public void onAdvancedClicked() {
        // The same relay opens in the other editor in place of this one.
        Bundle args = new Bundle(getEditFragment().getArguments());
        getSupportFragmentManager().popBackStack();
        showEditFragment(new EditAdvancedLightingScheduleFragment(), args);
    }

    @Override
    public void showTraditionalSchedule() {
        Bundle args = new Bundle(getEditFragment().getArguments());
        getSupportFragmentManager().popBackStack();
        showEditFragment(new EditLightingScheduleFragment(), args);
    }

    @Override
    public void applyOffset(LightState lightState, ShadeAction event, int[] sequence, byte period) {
        Bundle args = new Bundle(4);
        args.putIntArray("DailyOffset", sequence);
        args.putSerializable("LightingState", lightState);
        args.putSerializable("Event", event);
        args.putByte("Period", period);

        LightingDailyOffsetFragment fragment = new LightingDailyOffsetFragment();
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "OffsetFragment");
    }

    @Override
    public void onApply() {
        LightingDailyOffsetFragment offsets = (LightingDailyOffsetFragment) getSupportFragmentManager().findFragmentByTag("OffsetFragment");
        ((EditAdvancedLightingScheduleFragment) getEditFragment()).setSequenceOffsets(offsets.getPeriod(), offsets.getDailyOffsetMinutes());
    }

    @Override
    public void onSave() {
        saveSchedule(getEditFragment());
    }

    @Override
    public void refreshSchedules() {
        // The controller row carries the relays' names, types and pending flags.
        executeRequests(new LightLoadRequest.Retrieve(macAddress),
                new LightingScheduleRequest.Retrieve(macAddress),
                new AdvancedLightingScheduleRequest.Retrieve(macAddress));
    }

    /**
     * The schedule screen numbers relays from 1; the request takes the relay index from 0.
     */
    @Override
    public void pushPendingSchedule(byte relayNumber) {
        sendRequest(new PendingLightingScheduleRequest.PushPending(macAddress, (byte) (relayNumber - 1)));
    }

    @Override
    public void undoPendingSchedule(byte relayNumber) {
        sendRequest(new PendingLightingScheduleRequest.UndoPending(macAddress, (byte) (relayNumber - 1)));
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public void onRequestsCompleted(iRequest[] requests, iResponse[] responses) {
        super.onRequestsCompleted(requests, responses);

        // A saved schedule closes its editor; a save, push or undo fetches the schedules again.
        for (int i = 0; i < requests.length; i++) {
            if (responses[i].isSuccessful() && requests[i].getMethod().isMutating()) {
                if (getEditFragment() != null) {
                    getSupportFragmentManager().popBackStack();
                }
                refreshSchedules();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        macAddress = getIntent().getStringExtra(EXTRA_MAC_ADDRESS);
        if (macAddress == null) {
            throw new IllegalArgumentException("No MAC address provided");
        }

        // A recreated activity already holds its fragments and its data.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LightingScheduleFragment()).commit();
            refreshSchedules();
        }
    }
}
