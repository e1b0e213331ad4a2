/*
 * Positive-button handler of the relay override dialog; it asks the owning fragment to flip the
 * tapped relay.
 */
package app.dimmer2;

import android.content.DialogInterface;

class OverrideConfirmListener implements DialogInterface.OnClickListener {
    final RelayTouchListener listener;

    OverrideConfirmListener(RelayTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        boolean switchValue = !listener.button.isChecked();

        // Nothing is sent when the requested state already matches the stored relay state.
        if (switchValue != listener.item.on) {
            listener.adapter.fragment.setRelayState(listener.position, switchValue);
        }
    }
}
