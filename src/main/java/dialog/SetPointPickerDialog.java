/*
 * Builds an alert dialog around two seek bars whose linkage is handed to DualSeekBarController,
 * created with the given unit. The controller reports each change through a callback that updates
 * the matching field and both value labels. OK sends the two fields to the listener, while Cancel
 * has no handler and only closes the dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortetra.mobile.R;

import model.TemperatureUnit;
import widget.DualSeekBarController;

/**
 * Lets the user pick a cool and a heat set point on two linked sliders (dialog_edit_set_point,
 * kept apart by DualSeekBarController). OK hands both values, in the given unit, to the listener.
 */
public class SetPointPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface SetPointListener {
        void onSetPointsSelected(int cool, int heat);
    }

    private final SetPointListener listener;
    /**
     * Filled only by the range callback; both hold 0 until the controller reports a value, so OK
     * sends whatever was last reported.
     */
    private int coolSetPoint;
    private int heatSetPoint;

    public SetPointPickerDialog(Context context, int cool, int heat, TemperatureUnit unit, SetPointListener listener) {
        super(context);
        this.listener = listener;

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_set_point, null);
        setView(view);
        // The dialog is its own handler only for the positive button, so onClick runs only for OK.
        setButton(BUTTON_POSITIVE, context.getText(R.string.bttn_ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(R.string.bttn_cancel), (DialogInterface.OnClickListener) null);

        SeekBar heatBar = (SeekBar) view.findViewById(R.id.skb_heat_set);
        SeekBar coolBar = (SeekBar) view.findViewById(R.id.skb_cool_set);

        // The bars are passed cool first and heat second, the reverse of the order they were
        // looked up in.
        DualSeekBarController slider = new DualSeekBarController(unit, 2, coolBar, heatBar);
        slider.setListener(new DualSeekBarController.RangeListener() {
            @Override
            public void onRangeChanged(boolean coolSet, int value) {
                // Both labels are rewritten on each report, so both show the current fields.
                if (coolSet)
                    coolSetPoint = value;
                else
                    heatSetPoint = value;

                ((TextView) view.findViewById(R.id.lbl_cool_set_value)).setText(Integer.toString(coolSetPoint));
                ((TextView) view.findViewById(R.id.lbl_heat_set_value)).setText(Integer.toString(heatSetPoint));
            }
        });
        // Only the current values are given; -1 keeps the unit's own limits.
        slider.setRange(-1, -1, -1, -1, cool, heat);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sends the last values the controller reported, not values read back from the bars.
        listener.onSetPointsSelected(coolSetPoint, heatSetPoint);
    }
}
