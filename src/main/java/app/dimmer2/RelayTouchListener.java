/*
 * Intercepts touches on a relay row's switch so that lifting the finger opens an override
 * confirmation dialog instead of toggling it; confirming hands this listener's fields to
 * OverrideConfirmListener.
 */
package app.dimmer2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.tortetra.mobile.R;

class RelayTouchListener implements View.OnTouchListener {
    final LightLoadFragment.RelayAdapter adapter;
    final CompoundButton button;
    final LightLoadFragment.RelayItem item;
    final int position;

    RelayTouchListener(LightLoadFragment.RelayAdapter adapter, CompoundButton button, LightLoadFragment.RelayItem item, int position) {
        this.adapter = adapter;
        this.button = button;
        this.item = item;
        this.position = position;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent ev) {

        // Other actions return false, so the switch still receives down and move events.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            new AlertDialog.Builder(adapter.getContext()) //
                    .setTitle(R.string.light_load_override_title) //
                    .setMessage(R.string.light_load_override_message) //
                    .setNegativeButton(R.string.bttn_cancel, null) //
                    .setPositiveButton(R.string.light_load_override_button, new OverrideConfirmListener(this)) //
                    .show();
            // Consuming the lift keeps the switch from toggling, so its checked state still shows
            // the current relay state.
            return true;
        } else {
            return false;
        }
    }
}
